/*
 * Parses a file-destruction log record held as strings into an EntityLogDestory row. The row is
 * tagged with the given machine ID and saved in its own Hibernate transaction. All setters must be
 * filled before insertIntoDB.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogDestory;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_R_DESTORY extends PersistenceObject implements Serializable {
	public T_R_DESTORY() {
	}
	
	private String c_time;
	private String c_userid;
	private String c_ownuserid;
	private String c_modifyid;
	private String c_filepath;
	private String c_dense;
	private String c_doctype;
	private String c_windowsuser;
	private String c_status;

	/**
	 * Every field is converted before the transaction opens, so a parse failure throws without
	 * starting one. c_time must parse as a long of epoch milliseconds, and c_dense, c_doctype and
	 * c_status must parse as integers after space2Null. For example, a status of "x" makes new
	 * Integer throw NumberFormatException to the caller.
	 */
	@Override
	public void insertIntoDB(String machineID) {
		EntityLogDestory logEntity = new EntityLogDestory();
		
		logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time)).longValue()));
		logEntity.setUserid(DocsafeUtility.space2Null(c_userid));
		logEntity.setOwnuserid(DocsafeUtility.space2Null(c_ownuserid));
		logEntity.setModifyid(DocsafeUtility.space2Null(c_modifyid));
		logEntity.setFilepath(DocsafeUtility.space2Null(c_filepath));
		logEntity.setDense(new Integer(DocsafeUtility.space2Null(c_dense)));
		logEntity.setDoctype(new Integer(DocsafeUtility.space2Null(c_doctype)));
		logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
		logEntity.setStatus(new Integer(DocsafeUtility.space2Null(c_status)));
		logEntity.setMachineID(machineID);
		//规范事务处理
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);

		// Set only after the commit returns, so a save or a commit that throws leaves it false and
		// the finally block rolls back.
		boolean committed = false;
		try {
			session.save(logEntity);
			HibernateDataSource.commitTransaction(trx);
			committed = true;
		} catch (Exception e) {
			// A failed save or commit is printed, rolled back and passed on to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// After a successful commit the transaction is left alone; a rollback failure is only
			// printed, so the caller sees the original exception.
			if (!committed) {
				try {
					HibernateDataSource.rollbackTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getC_userid() {
		return c_userid;
	}
	public void setC_userid(String c_userid) {
		this.c_userid = c_userid;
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
	public String getC_doctype() {
		return c_doctype;
	}
	public void setC_doctype(String c_doctype) {
		this.c_doctype = c_doctype;
	}
	public String getC_windowsuser() {
		return c_windowsuser;
	}
	public void setC_windowsuser(String c_windowsuser) {
		this.c_windowsuser = c_windowsuser;
	}
	public String getC_status() {
		return c_status;
	}
	public void setC_status(String c_status) {
		this.c_status = c_status;
	}
}
