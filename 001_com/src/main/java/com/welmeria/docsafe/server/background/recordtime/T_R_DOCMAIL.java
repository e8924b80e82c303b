/*
 * Turns one mail-log report into an EntityLogDocMail row tied to the reporting machine. The caller
 * fills the string fields through the setters, then calls insertIntoDB with the machine ID.
 * insertIntoDB parses the time into a Date and dense, doctype and mode into Integers, and copies
 * the other fields after passing them through DocsafeUtility.space2Null. It then saves the row in
 * its own Hibernate transaction.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogDocMail;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class T_R_DOCMAIL extends PersistenceObject implements Serializable
{

	private String c_time;

	private String c_userid;

	private String c_ownuserid;

	private String c_modifyid;

	private String c_filepath;

	private String c_dense;

	private String c_doctype;

	private String c_windowsuser;

	private String c_mode;

	/**
	 * The entity is built before the transaction is opened. A time, dense, doctype or mode that is
	 * not a decimal number makes the Long or Integer constructor throw NumberFormatException to
	 * the caller, and no transaction is started.
	 */
	@Override
	public void insertIntoDB(String machineID)
	{
		EntityLogDocMail logEntity = new EntityLogDocMail();

		// c_time is milliseconds since the epoch as decimal text; for example, "1500" becomes a
		// Date 1.5 seconds after the epoch.
		logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time))));
		logEntity.setUserid(DocsafeUtility.space2Null(c_userid));
		logEntity.setOwnuserid(DocsafeUtility.space2Null(c_ownuserid));
		logEntity.setModifyid(DocsafeUtility.space2Null(c_modifyid));
		logEntity.setFilepath(DocsafeUtility.space2Null(c_filepath));
		logEntity.setDense(new Integer(DocsafeUtility.space2Null(c_dense)));
		logEntity.setDoctype(new Integer(DocsafeUtility.space2Null(c_doctype)));
		logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
		logEntity.setMode(new Integer(DocsafeUtility.space2Null(c_mode)));
		logEntity.setMachineID(machineID);

		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);

		try
		{
			session.save(logEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			// The commit runs whether or not save threw; a save error is passed on to the caller.
			try
			{
				HibernateDataSource.commitTransaction(trx);
			}
			catch (Exception e)
			{
				// A commit failure is only printed, so insertIntoDB returns normally even if the
				// commit failed.
				e.printStackTrace();
			}
		}
	}

	public void setC_time(String c_time)
	{
		this.c_time = c_time;
	}

	public void setC_userid(String c_userid)
	{
		this.c_userid = c_userid;
	}

	public void setC_ownuserid(String c_ownuserid)
	{
		this.c_ownuserid = c_ownuserid;
	}

	public void setC_modifyid(String c_modifyid)
	{
		this.c_modifyid = c_modifyid;
	}

	public void setC_filepath(String c_filepath)
	{
		this.c_filepath = c_filepath;
	}

	public void setC_dense(String c_dense)
	{
		this.c_dense = c_dense;
	}

	public void setC_doctype(String c_doctype)
	{
		this.c_doctype = c_doctype;
	}

	public void setC_windowsuser(String c_windowsuser)
	{
		this.c_windowsuser = c_windowsuser;
	}

	public void setC_mode(String c_mode)
	{
		this.c_mode = c_mode;
	}
}
