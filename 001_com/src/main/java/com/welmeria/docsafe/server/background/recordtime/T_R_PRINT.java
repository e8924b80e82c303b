package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogPrint;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Log record for one print job, stored as an EntityLogPrint row tagged with the reporting machine.
 */
public class T_R_PRINT extends PersistenceObject implements Serializable
{

	private String c_time;

	private String c_documentname;

	private String c_printername;

	private String c_machinename;

	private String c_username;

	private String c_status;

	private String c_totalpages;

	private String c_pagesprinted;

	private String c_filesize;

	private String c_sharename;

	private String c_portname;

	private String c_windowsuser;

	@Override
	public void insertIntoDB(String machineID)
	{
		EntityLogPrint logEntity = new EntityLogPrint();

		// c_time holds epoch milliseconds, so "1500" becomes 1.5 seconds after the epoch. All
		// parsing is done before the transaction starts, so a NumberFormatException here leaves no
		// transaction open.
		logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time))));
		logEntity.setDocumentname(DocsafeUtility.space2Null(c_documentname));
		logEntity.setPrintername(DocsafeUtility.space2Null(c_printername));
		logEntity.setMachinename(DocsafeUtility.space2Null(c_machinename));
		logEntity.setUsername(DocsafeUtility.space2Null(c_username));
		// Status and both page counts must be decimal int text; a blank or non-numeric value
		// throws before anything is saved.
		logEntity.setStatus(new Integer(DocsafeUtility.space2Null(c_status)));
		logEntity.setTotalpages(new Integer(DocsafeUtility.space2Null(c_totalpages)));
		logEntity.setPagesprinted(new Integer(DocsafeUtility.space2Null(c_pagesprinted)));
		// Parsed as Integer, so a file size above 2147483647 throws NumberFormatException and the
		// record is not saved.
		logEntity.setFilesize(new Integer(DocsafeUtility.space2Null(c_filesize)));
		logEntity.setSharename(DocsafeUtility.space2Null(c_sharename));
		logEntity.setPortname(DocsafeUtility.space2Null(c_portname));
		logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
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
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return Returns the c_documentname.
	 */
	public String getC_documentname()
	{
		return c_documentname;
	}

	/**
	 * @param c_documentname
	 *            The c_documentname to set.
	 */
	public void setC_documentname(String c_documentname)
	{
		this.c_documentname = c_documentname;
	}

	/**
	 * @return Returns the c_filesize.
	 */
	public String getC_filesize()
	{
		return c_filesize;
	}

	/**
	 * @param c_filesize
	 *            The c_filesize to set.
	 */
	public void setC_filesize(String c_filesize)
	{
		this.c_filesize = c_filesize;
	}

	/**
	 * @return Returns the c_machinename.
	 */
	public String getC_machinename()
	{
		return c_machinename;
	}

	/**
	 * @param c_machinename
	 *            The c_machinename to set.
	 */
	public void setC_machinename(String c_machinename)
	{
		this.c_machinename = c_machinename;
	}

	/**
	 * @return Returns the c_pagesprinted.
	 */
	public String getC_pagesprinted()
	{
		return c_pagesprinted;
	}

	/**
	 * @param c_pagesprinted
	 *            The c_pagesprinted to set.
	 */
	public void setC_pagesprinted(String c_pagesprinted)
	{
		this.c_pagesprinted = c_pagesprinted;
	}

	/**
	 * @return Returns the c_portname.
	 */
	public String getC_portname()
	{
		return c_portname;
	}

	/**
	 * @param c_portname
	 *            The c_portname to set.
	 */
	public void setC_portname(String c_portname)
	{
		this.c_portname = c_portname;
	}

	/**
	 * @return Returns the c_printername.
	 */
	public String getC_printername()
	{
		return c_printername;
	}

	/**
	 * @param c_printername
	 *            The c_printername to set.
	 */
	public void setC_printername(String c_printername)
	{
		this.c_printername = c_printername;
	}

	/**
	 * @return Returns the c_sharename.
	 */
	public String getC_sharename()
	{
		return c_sharename;
	}

	/**
	 * @param c_sharename
	 *            The c_sharename to set.
	 */
	public void setC_sharename(String c_sharename)
	{
		this.c_sharename = c_sharename;
	}

	/**
	 * @return Returns the c_status.
	 */
	public String getC_status()
	{
		return c_status;
	}

	/**
	 * @param c_status
	 *            The c_status to set.
	 */
	public void setC_status(String c_status)
	{
		this.c_status = c_status;
	}

	/**
	 * @return Returns the c_time.
	 */
	public String getC_time()
	{
		return c_time;
	}

	/**
	 * @param c_time
	 *            The c_time to set.
	 */
	public void setC_time(String c_time)
	{
		this.c_time = c_time;
	}

	/**
	 * @return Returns the c_totalpages.
	 */
	public String getC_totalpages()
	{
		return c_totalpages;
	}

	/**
	 * @param c_totalpages
	 *            The c_totalpages to set.
	 */
	public void setC_totalpages(String c_totalpages)
	{
		this.c_totalpages = c_totalpages;
	}

	/**
	 * @return Returns the c_username.
	 */
	public String getC_username()
	{
		return c_username;
	}

	/**
	 * @param c_username
	 *            The c_username to set.
	 */
	public void setC_username(String c_username)
	{
		this.c_username = c_username;
	}

	/**
	 * @return Returns the c_windowsuser.
	 */
	public String getC_windowsuser()
	{
		return c_windowsuser;
	}

	/**
	 * @param c_windowsuser
	 *            The c_windowsuser to set.
	 */
	public void setC_windowsuser(String c_windowsuser)
	{
		this.c_windowsuser = c_windowsuser;
	}
}
