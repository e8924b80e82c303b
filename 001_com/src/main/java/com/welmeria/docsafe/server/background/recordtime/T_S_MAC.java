/*
 * Finds the jxjbh of a computer row in sm_computer from a serial number and the MAC strings
 * collected with setC_mac. With a serial, getJxjbh first needs the serial and any MAC to match; if
 * nothing matches, it retries on rows with an empty serial and a matching MAC. Without a serial it
 * matches on MAC alone. Each non-blank MAC at index i becomes parameter :mac<i>, which bindMacs
 * binds as a "%...%" substring pattern. The first row by id wins, and null means no match or an
 * error.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_S_MAC extends PersistenceObject implements Serializable{
	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);

	@Override
	public void insertIntoDB(String machineID) {
	}

	private String c_serial;
	
	/**
	 * Each setC_mac call appends, and the list index fixes the parameter name.
	 */
	private List<String> c_mac = new ArrayList<String>();

	public void setC_mac(String mac){
		c_mac.add(mac);
	}
	
	public List<String> getC_mac() {
		return c_mac;
	}

	// 为每个非空MAC绑定对应的 :macN 参数
	private void bindMacs(SQLQuery query){
		// Blanks are skipped exactly as in the SQL builders, so every :macN placeholder gets a
		// value even when indices have gaps, e.g. ["", "aa"] yields only :mac1.
		for (int i = 0; i < c_mac.size(); i++) {
			if (!Utility.isNull(c_mac.get(i))) {
				query.setParameter("mac" + i, "%" + c_mac.get(i) + "%");
			}
		}
	}

	public String getJxjbh(){
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);		
		try {
			if(!Utility.isNull(c_serial)) {
				//判断序列号是否存在
				String sql = "select jxjbh from sm_computer where xlh = :serial ";
				//判断MAC
				String macSql = "";
				for (int i = 0; i < c_mac.size(); i++) {
					if (!Utility.isNull(c_mac.get(i))) {
						macSql += " ipmacdisplay like :mac" + i + " or mac like :mac" + i + " or ";
					}
				}
				// Cuts the trailing "or " (three characters), so "... mac like :mac0 or " ends in
				// a valid condition.
				if(macSql.length()>3){
					macSql = macSql.substring(0,macSql.length()-3);
				}
				sql += (macSql.length()>0?"and (" + macSql + ")":"");
				sql += " order by id";
				SQLQuery query = session.createSQLQuery(sql);
				query.setParameter("serial", c_serial);
				bindMacs(query);
				List<Object> jxjbhList = query.list();
				if(jxjbhList.size()>0){
					return jxjbhList.get(0).toString();
				}
				//判断MAC，序列号可以为空
				if(macSql.length()==0){
					return null;
				}
				sql = "select jxjbh from sm_computer where (xlh is null or xlh = '') ";
				sql += (macSql.length()>0?"and (" + macSql + ")":"");
				sql += " order by id";
				query = session.createSQLQuery(sql);
				bindMacs(query);
				jxjbhList = query.list();
				if(jxjbhList.size()>0){
					return jxjbhList.get(0).toString();
				}
				return null;
			}else {
				//判断MAC
				String sql = "select jxjbh from sm_computer where 1=2 ";
				for (int i = 0; i < c_mac.size(); i++) {
					if (!Utility.isNull(c_mac.get(i))) {
						sql += " or ipmacdisplay like :mac" + i + " or mac like :mac" + i + " ";
					}
				}
				sql += " order by id";
				SQLQuery query = session.createSQLQuery(sql);
				bindMacs(query);
				List<Object> jxjbhList = query.list();
				if(jxjbhList.size()>0){
					return jxjbhList.get(0).toString();
				}
				return null;
			}
		}
		catch (Exception e) {
			log.error(e);
			return null;
		}
		finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public String getC_serial() {
		return c_serial;
	}
	public void setC_serial(String c_serial) {
		this.c_serial = c_serial;
	}

}
