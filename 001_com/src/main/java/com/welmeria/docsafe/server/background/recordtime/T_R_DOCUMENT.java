package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogDocument;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Log record for one document operation. The three user fields are stored as user names looked up
 * from the incoming UUIDs, not as the UUIDs themselves.
 */
public class T_R_DOCUMENT extends PersistenceObject implements Serializable
{

	private String c_time;

	private String c_userid;

	private String c_ownuserid;

	private String c_modifyid;

	private String c_filepath;

	private String c_dense;

	private String c_doctype;

	private String c_windowsuser;

	private String c_status;

	private String c_desc;

	private String c_oper;

	private String c_procpath;

	private String c_renamepath;

	private String c_docid;

	@Override
	public void insertIntoDB(String machineID)
	{
		// The session is opened before the entity is filled because the user lookups below query
		// through it.
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try
		{
			EntityLogDocument logEntity = new EntityLogDocument();
			logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time))));
			// The raw field is passed without space2Null; a UUID with no row in sm_user stores null.
			logEntity.setUserid(GetUserNameByUUId(session, c_userid));
			logEntity.setOwnuserid(GetUserNameByUUId(session, c_ownuserid));
			logEntity.setModifyid(GetUserNameByUUId(session, c_modifyid));
			logEntity.setFilepath(DocsafeUtility.space2Null(c_filepath));
			logEntity.setDense(new Integer(DocsafeUtility.space2Null(c_dense)));
			logEntity.setDoctype(new Integer(DocsafeUtility.space2Null(c_doctype)));
			logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
			logEntity.setStatus(new Integer(DocsafeUtility.space2Null(c_status)));
			logEntity.setDescr(DocsafeUtility.space2Null(c_desc));
			logEntity.setOper(new Integer(DocsafeUtility.space2Null(c_oper)));
			logEntity.setProcpath(DocsafeUtility.space2Null(c_procpath));
			logEntity.setRenamepath(DocsafeUtility.space2Null(c_renamepath));
			logEntity.setDocid(DocsafeUtility.space2Null(c_docid));
			logEntity.setMachineID(machineID);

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
	 * Cache of sm_user UUID to name, shared by every instance in the process. Entries are only
	 * added or overwritten here, and only resetUserMap removes them.
	 */
	private static Map<String, String> userMap = new HashMap<String, String>();

	/**
	 * Returns the cached name, reloading the table once on a miss, or null when the UUID is not in
	 * sm_user.
	 */
	public static String GetUserNameByUUId(Session session, String userUUID)
	{
		synchronized (userMap)
		{
			String name = userMap.get(userUUID);
			if (name == null)
			{
				// cache miss: reload the whole uuid -> name table
				List userList = session.createSQLQuery("select useruuid,username from sm_user").list();
				// Each row is an Object[] of {useruuid, username} in select order; a UUID already
				// cached gets the current name.
				for (Object userObject : userList)
				{
					userMap.put(((Object[]) userObject)[0].toString(), ((Object[]) userObject)[1].toString());
				}
				// A UUID still missing after the reload gives null, and the next call for it runs the
				// full query again.
				name = userMap.get(userUUID);
			}
			return name;
		}
	}

	/**
	 * Empties the cache so the next lookup reloads sm_user; without it, a cached name stays as
	 * long as the class is loaded.
	 */
	public static void resetUserMap()
	{
		synchronized (userMap)
		{
			userMap.clear();
		}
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
	 * @return Returns the c_userid.
	 */
	public String getC_userid()
	{
		return c_userid;
	}

	/**
	 * @param c_userid
	 *            The c_userid to set.
	 */
	public void setC_userid(String c_userid)
	{
		this.c_userid = c_userid;
	}

	/**
	 * @return Returns the c_ownuserid.
	 */
	public String getC_ownuserid()
	{
		return c_ownuserid;
	}

	/**
	 * @param c_ownuserid
	 *            The c_ownuserid to set.
	 */
	public void setC_ownuserid(String c_ownuserid)
	{
		this.c_ownuserid = c_ownuserid;
	}

	/**
	 * @return Returns the c_modifyid.
	 */
	public String getC_modifyid()
	{
		return c_modifyid;
	}

	/**
	 * @param c_modifyid
	 *            The c_modifyid to set.
	 */
	public void setC_modifyid(String c_modifyid)
	{
		this.c_modifyid = c_modifyid;
	}

	/**
	 * @return Returns the c_filepath.
	 */
	public String getC_filepath()
	{
		return c_filepath;
	}

	/**
	 * @param c_filepath
	 *            The c_filepath to set.
	 */
	public void setC_filepath(String c_filepath)
	{
		this.c_filepath = c_filepath;
	}

	/**
	 * @return Returns the c_dense.
	 */
	public String getC_dense()
	{
		return c_dense;
	}

	/**
	 * @param c_dense
	 *            The c_dense to set.
	 */
	public void setC_dense(String c_dense)
	{
		this.c_dense = c_dense;
	}

	/**
	 * @return Returns the c_doctype.
	 */
	public String getC_doctype()
	{
		return c_doctype;
	}

	/**
	 * @param c_doctype
	 *            The c_doctype to set.
	 */
	public void setC_doctype(String c_doctype)
	{
		this.c_doctype = c_doctype;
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
	 * @return Returns the c_desc.
	 */
	public String getC_desc()
	{
		return c_desc;
	}

	/**
	 * @param c_desc
	 *            The c_desc to set.
	 */
	public void setC_desc(String c_desc)
	{
		this.c_desc = c_desc;
	}

	/**
	 * @return Returns the c_oper.
	 */
	public String getC_oper()
	{
		return c_oper;
	}

	/**
	 * @param c_oper
	 *            The c_oper to set.
	 */
	public void setC_oper(String c_oper)
	{
		this.c_oper = c_oper;
	}

	/**
	 * @return Returns the c_renamepath.
	 */
	public String getC_renamepath()
	{
		return c_renamepath;
	}

	/**
	 * @param c_renamepath
	 *            The c_renamepath to set.
	 */
	public void setC_renamepath(String c_renamepath)
	{
		this.c_renamepath = c_renamepath;
	}

	/**
	 * @return Returns the c_procpath.
	 */
	public String getC_procpath()
	{
		return c_procpath;
	}

	/**
	 * @param c_procpath
	 *            The c_procpath to set.
	 */
	public void setC_procpath(String c_procpath)
	{
		this.c_procpath = c_procpath;
	}

	/**
	 * @return Returns the c_docid.
	 */
	public String getC_docid()
	{
		return c_docid;
	}

	/**
	 * @param c_docid
	 *            The c_docid to set.
	 */
	public void setC_docid(String c_docid)
	{
		this.c_docid = c_docid;
	}

}
