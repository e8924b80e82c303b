/*
 * Records that a Windows account (name and ssid) was seen on a machine. insertDB resolves the
 * machine's numeric id from its jxjbh and inserts an sm_windowsuser row unless an identical one
 * already exists. It returns result XML with code "1", or "0" on error, and after committing it
 * calls PolicyVer's reSetMainVer.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.entity.EntityWindowsUser;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_S_WINDOWSUSER implements java.io.Serializable
{
	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);
	
	/**
	 * windows用户名称
	 */
	private String windowsusername;
	/**
	 * windows用户名对应的ssid
	 */
	private String ssid;	
	
	public String insertDB( String machineID )
	{
		Transaction trx = HibernateDataSource.startTransaction( );
		Session session = HibernateDataSource.getTransactionSession( trx );
		try 
		{
			Long id = PolicyVer.getMachineIdByJxjbh(machineID, session);
			// The numeric machine id is concatenated into the SQL, while the user name and ssid
			// are bound as parameters 0 and 1.
			String sql = "select id from sm_windowsuser where machineid = " + id 
						+ " and windowsusername = ?"
						+ " and ssid = ?";
			SQLQuery sqlquery = session.createSQLQuery(sql);
			sqlquery.setString(0, windowsusername);
			sqlquery.setString(1, ssid);
			
			List list = sqlquery.list( );
			// An existing row gets the same success reply as a new insert, so repeated reports of
			// one account add no duplicate rows.
			if( list.size( ) > 0 )
			{
				return DocsafeUtility.getReturnXml("1", "");	
			}			
			
			EntityWindowsUser entity = new EntityWindowsUser();
			entity.setMachineid(id);
			entity.setWindowsusername(windowsusername);
			entity.setSsid(ssid);
			session.save( entity );
			return DocsafeUtility.getReturnXml("1", "");	
			
		} 
		catch (Exception e)
		{
			log.error( e );
			return DocsafeUtility.getReturnXml("0", "");	
		}
		finally
		{
			try 
			{
				HibernateDataSource.commitTransaction( trx );
				// This runs after every call, including duplicates and failures, but it is skipped
				// when the commit itself throws.
				PolicyVer.getInstance().reSetMainVer();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public String getWindowsusername() {
		return windowsusername;
	}

	public void setWindowsusername(String windowsusername) {
		this.windowsusername = windowsusername;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
