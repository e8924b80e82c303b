/*
 * Turns one remote-back record, held as strings, into an EntityLogRemoteback row and saves it
 * through Hibernate. A caller fills the c_ fields through the setters and then calls insertIntoDB
 * with the machine id. Each field first passes through DocsafeUtility.space2Null, and c_time and
 * c_dense are also parsed into a Date and an Integer. The save runs in its own transaction, which
 * the finally block commits.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogRemoteback;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_R_REMOTEBACK extends PersistenceObject implements Serializable {
	private static  Logger log = Logger.getLogger(T_R_REMOTEBACK.class); 	
	
	private String c_time;
	private String c_ownuserid;
	private String c_modifyid;
	private String c_filepath;
	private String c_dense;
	private String c_windowsuser;
	
	
    @Override
    public void insertIntoDB(String machineID){
    	EntityLogRemoteback logEntity=new EntityLogRemoteback();
    	// c_time is read as epoch milliseconds, so "1700000000000" becomes the Date for that
    	// instant. Text that is not a number makes new Long throw NumberFormatException here,
    	// before any transaction starts, so nothing is written.
    	logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time)).longValue()));
    	logEntity.setOwnuserid(DocsafeUtility.space2Null(c_ownuserid));
    	logEntity.setModifyid(DocsafeUtility.space2Null(c_modifyid));
    	logEntity.setFilepath(DocsafeUtility.space2Null(c_filepath));
    	// c_dense must be integer text; otherwise new Integer throws NumberFormatException before
    	// the transaction begins.
    	logEntity.setDense(new Integer(DocsafeUtility.space2Null(c_dense)));
    	logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
    	logEntity.setMachineID(machineID);
    	
    	Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		// A failed save is rethrown wrapped in a RuntimeException. The finally block still runs
		// the commit either way, and a failing commit is only printed, never rethrown.
		try {
			session.save(logEntity);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    
    
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getC_ownuserid() {
		return c_ownuserid;
	}
	public void setC_ownuserid(String c_ownuserid) {
		this.c_ownuserid = c_ownuserid;
	}
	public String getC_modifyid() {
		return c_modifyid;
	}
	public void setC_modifyid(String c_modifyid) {
		this.c_modifyid = c_modifyid;
	}
	public String getC_filepath() {
		return c_filepath;
	}
	public void setC_filepath(String c_filepath) {
		this.c_filepath = c_filepath;
	}
	public String getC_dense() {
		return c_dense;
	}
	public void setC_dense(String c_dense) {
		this.c_dense = c_dense;
	}
	public String getC_windowsuser() {
		return c_windowsuser;
	}
	public void setC_windowsuser(String c_windowsuser) {
		this.c_windowsuser = c_windowsuser;
	}
}
