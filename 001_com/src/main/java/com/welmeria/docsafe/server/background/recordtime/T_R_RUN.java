/*
 * Turns one run-log record, held as strings, into an EntityLogRun row tagged with the machine id
 * and saves it in a single Hibernate transaction. Callers set the c_ fields and then call
 * insertIntoDB.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogRun;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_R_RUN extends PersistenceObject implements Serializable {
	private static  Logger log = Logger.getLogger(T_R_RUN.class); 	
	
	private String c_time;
	private String c_desc;
	private String c_type;
	private String c_level;
	
    @Override
    public void insertIntoDB(String machineID){
    	EntityLogRun logEntity=new EntityLogRun();
    	// Time parsing is left to DocsafeUtility.string2Date, and type and level to
    	// string2Integer, so the accepted formats for those three fields are decided there rather
    	// than here.
    	logEntity.setTime(DocsafeUtility.string2Date(c_time));
    	logEntity.setDescr(DocsafeUtility.space2Null(c_desc));
    	logEntity.setType(DocsafeUtility.string2Integer(c_type));
    	logEntity.setLevel(DocsafeUtility.string2Integer(c_level));
    	logEntity.setMachineID(machineID);
    	
    	Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		// Save errors reach the caller as a RuntimeException. The commit in finally runs
		// regardless, and its own failure is only printed.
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
	public String getC_desc() {
		return c_desc;
	}
	public void setC_desc(String c_desc) {
		this.c_desc = c_desc;
	}
	public String getC_level() {
		return c_level;
	}
	public void setC_level(String c_level) {
		this.c_level = c_level;
	}
	public String getC_type() {
		return c_type;
	}
	public void setC_type(String c_type) {
		this.c_type = c_type;
	}
}
