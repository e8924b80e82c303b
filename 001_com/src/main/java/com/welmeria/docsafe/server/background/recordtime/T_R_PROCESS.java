/*
 * Records a reported process as an EntityAccreditProcess row unless a row with the same name and
 * hash already exists. insertIntoDB queries on name and hash first, returns early on a match, and
 * otherwise saves a new row with the time, path, size, version, machine ID and fixed audit and
 * status values. Failures are rethrown unchecked after the finally block commits.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityAccreditProcess;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class T_R_PROCESS extends PersistenceObject implements Serializable
{

	private String c_time;

	private String c_name;

	private String c_path;

	private String c_filesize;

	private String c_fileversion;

	private String c_hash;

	@Override
	public void insertIntoDB(String machineID)
	{
		Transaction trx = HibernateDataSource.startTransaction();
		try
		{
			Session session = HibernateDataSource.getTransactionSession(trx);
			// The criteria targets the entity by its class name as a string, so renaming the
			// entity class also needs this string changed.
			Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityAccreditProcess");
			String name = DocsafeUtility.space2Null(c_name);
			String hash = DocsafeUtility.space2Null(c_hash);
			// A blank value is matched with isNull, so a second report with no name or no hash is
			// still found as a duplicate of the first.
			Criterion criterion = name == null ? Restrictions.isNull("name") : Restrictions.eq("name", name);
			Criterion criterion2 = hash == null ? Restrictions.isNull("hash") : Restrictions.eq("hash", hash);
			c.add(criterion);
			// The key is name plus hash only: the same executable reported from another machine or
			// path is skipped and keeps the first machineID.
			c.add(criterion2);
			// a process with the same name and hash is already recorded
			if (c.list().size() > 0)
			{
				// The finally block still runs and commits the transaction, which only read here.
				return;
			}

			EntityAccreditProcess entity = new EntityAccreditProcess();
			// Time and size go through DocsafeUtility.string2Date and string2Long, not through the
			// Long constructor used by the other record types.
			entity.setTime(DocsafeUtility.string2Date(c_time));
			entity.setName(DocsafeUtility.space2Null(c_name));
			entity.setPath(DocsafeUtility.space2Null(c_path));
			entity.setFilesize(DocsafeUtility.string2Long(c_filesize));
			entity.setFileversion(DocsafeUtility.space2Null(c_fileversion));
			entity.setHash(DocsafeUtility.space2Null(c_hash));
			entity.setMachineID(machineID);
			// Every new row gets the fixed strings "0" and "1". Existing rows are never updated by
			// this method.
			entity.setAudit("0");
			entity.setStatus("1");
			session.save(entity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Wrapped unchecked so the caller sees the failure. The commit in finally runs before
			// it propagates.
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return Returns the c_fileversion.
	 */
	public String getC_fileversion()
	{
		return c_fileversion;
	}

	/**
	 * @param c_fileversion
	 *            The c_fileversion to set.
	 */
	public void setC_fileversion(String c_fileversion)
	{
		this.c_fileversion = c_fileversion;
	}

	/**
	 * @return Returns the c_hash.
	 */
	public String getC_hash()
	{
		return c_hash;
	}

	/**
	 * @param c_hash
	 *            The c_hash to set.
	 */
	public void setC_hash(String c_hash)
	{
		this.c_hash = c_hash;
	}

	/**
	 * @return Returns the c_name.
	 */
	public String getC_name()
	{
		return c_name;
	}

	/**
	 * @param c_name
	 *            The c_name to set.
	 */
	public void setC_name(String c_name)
	{
		this.c_name = c_name;
	}

	/**
	 * @return Returns the c_path.
	 */
	public String getC_path()
	{
		return c_path;
	}

	/**
	 * @param c_path
	 *            The c_path to set.
	 */
	public void setC_path(String c_path)
	{
		this.c_path = c_path;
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

	public String getC_time()
	{
		return c_time;
	}

	/**
	 * Parsed by DocsafeUtility.string2Date when insertIntoDB builds a new row.
	 */
	public void setC_time(String c_time)
	{
		this.c_time = c_time;
	}
}
