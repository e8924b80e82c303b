/*
 * Copies departments and users from an external SQL Server or MySQL database into the local store.
 * connect only checks that the given settings can open a connection and query the organisation
 * view. sync loads one stored EntitySpecialSync by id and imports from it, while the no-argument
 * synchroDeptUserFromLdap does the same for every stored row. Each import reads units and users
 * over JDBC through getUnit and getUser, closes the connection, then hands both lists to
 * LdapUtil.updateDeptUser inside a new Hibernate transaction.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntitySpecialSync;
import com.welmeria.docsafe.server.util.LdapUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SpecialSyncDMI {
	// 支持的数据库类型
	// 1 sqlserver
	// 2 mysql
	private Connection getConnection(Long id, String address, String port, String dbname, String account, String password) {
		// Returns null for a type other than 1 or 2, for rejected URL parts, or when the driver or
		// connection fails, because every exception is swallowed; callers then fail on first use
		// of the connection.
		Connection con = null;
		try {
			// Checked before they are joined into the JDBC URL, so these values cannot add URL
			// separators or extra parameters.
			if (!isPlainUrlPart(address) || !isPlainUrlPart(port) || !isPlainUrlPart(dbname)) {
				throw new IllegalArgumentException("address, port or dbname");
			}
			if (id == 1) {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				String url = "jdbc:sqlserver://" + address + ":" + port + ";DatabaseName=" + dbname;
				con = DriverManager.getConnection(url, account, password);
			} else if (id == 2) {
				Class.forName("com.mysql.jdbc.Driver");
				String url = "jdbc:mysql://" + address + ":" + port + "/" + dbname;
				con = DriverManager.getConnection(url, account, password);
			}			
		} catch (Exception e) {}
		return con;
	}
	
	/**
	 * Returns false for null or for any of ; ? & / # =, so "db;x" is rejected and "db_x" is
	 * accepted.
	 */
	private boolean isPlainUrlPart(String part) {
		if (part == null) {
			return false;
		}
		for (char ch : part.toCharArray()) {
			if (";?&/#=".indexOf(ch) >= 0) {
				return false;
			}
		}
		return true;
	}
	
	public DSResponse connect(DSRequest dsRequest) throws Exception {
		Map<?, ?> value = dsRequest.getValues();
		// These reads happen outside the try, so a missing key throws out of connect instead of
		// producing a failure response.
		Long id = Long.valueOf(value.get("id").toString());
		String address = value.get("address").toString();
		String port = value.get("port").toString();
		String dbname = value.get("dbname").toString();
		String account = value.get("account").toString();
		String password = value.get("password").toString();
		DSResponse response = new DSResponse();
		Connection con = null;
		Statement stmt = null;
		try {
			con = this.getConnection(id, address, port, dbname, account, password);
			// A null connection fails here, and the catch turns that into a failure response with
			// status 0.
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select * from 视图_客服系统_组织");
			rs.close();
			stmt.close();
			con.close();
			response.setSuccess();
			response.setStatus(1);
		} catch (Exception e) {
			response.setFailure();
			response.setStatus(0);
		} finally {
			// Closes again for the error path; after a normal run these objects are already
			// closed, and any close error is ignored.
			try { if (stmt != null) stmt.close(); } catch (Exception e) {}
			try { if (con != null) con.close(); } catch (Exception e) {}
		}
		return response;		
	}
	
	public DSResponse sync(DSRequest dsRequest) throws Exception {
		Map<?, ?> value = dsRequest.getValues();
		Long id = Long.valueOf(value.get("id").toString());
		DSResponse response = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();		
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			EntitySpecialSync syncE = (EntitySpecialSync) session.load(EntitySpecialSync.class, id);
			
			if (this.synchroDeptUserFromLdap(syncE)) {
				response.setSuccess();
				response.setStatus(1);
			} else {
				response.setFailure();
				response.setStatus(0);
			}
		} catch (Exception e) {
			response.setFailure();
			response.setStatus(0);
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Returns true both when there are no rows and after the loop; only an exception while listing
	 * gives false, and the result of each per-row import is ignored.
	 */
	public boolean synchroDeptUserFromLdap() {
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			List<EntitySpecialSync> list = session.createCriteria(EntitySpecialSync.class).list(); 
			if (list.size() > 0) {
				for (EntitySpecialSync sync : list) {
					this.synchroDeptUserFromLdap(sync);
				}
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public boolean synchroDeptUserFromLdap(EntitySpecialSync syncE) {
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			// The entity id is passed as the database type argument, and the port is turned into
			// text by string concatenation.
			Connection con = this.getConnection(syncE.getId(), syncE.getAddress(), syncE.getPort() + "", syncE.getDbname(), syncE.getAccount(), syncE.getPassword());
			LdapUtil ad = new LdapUtil();
			// A query error inside getUnit or getUser yields null, which is passed on to
			// updateDeptUser unchanged.
			List<Map<String, String>> deptList = this.getUnit(con);
			List<Map<String, String>> userList = this.getUser(con);
			con.close();
			ad.updateDeptUser(session, deptList, userList);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public List<Map<String, String>> getUnit(Connection con) {
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Statement stmt = con.createStatement();
			// Reads only Status = 1 rows in OrderId order and stores Id under uSNCreated, the same
			// key getUser uses.
			ResultSet rs = stmt.executeQuery("select Id, Name, ParentId from 视图_客服系统_组织 where Status = 1 order by OrderId");		
			while (rs.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", rs.getString(2));
				map.put("parentid", rs.getString(3));
				map.put("uSNCreated", rs.getString(1));
				// 顶级部门
				if (map.get("parentid").equals("00000000-0000-0000-0000-000000000000")) {
					map.put("parentid", "-1");
				}
				list.add(map);
			}
			rs.close();
			stmt.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
	
	public List<Map<String, String>> getUser(Connection con) {
		try {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			Statement stmt = con.createStatement();
			// Skips rows with an empty LoginName; note that column 3 (Name) goes to
			// userPrincipalName and column 2 (LoginName) goes to name.
			ResultSet rs = stmt.executeQuery("select Id, LoginName, Name, OrganizationId from 视图_客服系统_人员 where Status = 1 and LoginName != ''");
			while (rs.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("orgid", rs.getString(4));
				map.put("userPrincipalName", rs.getString(3));
				map.put("uSNCreated", rs.getString(1));
				map.put("name", rs.getString(2));
				list.add(map);
			}
			rs.close();
			stmt.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
}
