/*
 * Keeps one EntityMovemed row per serial number in step with reports about it. setmoveinfo looks
 * up rows by c_serialno. If the serial is non-empty and a row exists, it moves sm_movemedcomputer
 * links from the stored uuid to c_uuid and then overwrites that row's fields. Otherwise it inserts
 * a new row. getmoveinfo reads every row with a given serial and renders each one as a
 * <t_r_moveinfo> block whose child tags match the field names. Each method runs in its own
 * transaction, logs exceptions without rethrowing them, and commits in finally.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityMovemed;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class T_R_MOVEINFO implements Serializable
{
	/**
	 * Receives the exceptions that both methods catch and do not rethrow.
	 */
	private static Logger log = Logger.getLogger(T_R_MOVEINFO.class);
	private String c_time;

	private String c_label;

	private String c_serialno;

	private String c_size;

	private String c_keeper;

	private String c_dense;

	private String c_type;

	private String c_password;

	/**
	 * On update this replaces the stored uuid, and sm_movemedcomputer rows that pointed to the old
	 * uuid are moved to it.
	 */
	private String c_uuid;

	private String c_depid;

	/**
	 * The setters must be called first, because c_serialno selects between update and insert.
	 * Time, size, dense and type must be decimal text on both paths.
	 */
	public void setmoveinfo(String machineID)
	{
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);

		// 开始数据库事务处理
		try
		{
			Criteria c = session.createCriteria(EntityMovemed.class);
			// The lookup runs before the null/empty check below, and its result feeds that check.
			Criterion criterion = Restrictions.eq("serialno", c_serialno);
			c.add(criterion);
			List entityList = c.list();
			// A null or "" serial always takes the insert branch, even when rows match, so such
			// reports are never merged into an existing row.
			if (c_serialno != null
					&& !c_serialno.equals("")
					&& entityList.size() != 0)
			{
				// When several rows share the serial, only the first one returned is updated.
				EntityMovemed entity = (EntityMovemed) entityList.get(0);
				// A non-numeric time, size, dense or type throws NumberFormatException, which is
				// caught below; these are parsed first, so neither the entity nor
				// sm_movemedcomputer is changed in that case.
				java.util.Date time = new java.util.Date(new Long(
						DocsafeUtility.space2Null(c_time)).longValue());
				Long size = new Long(DocsafeUtility.space2Null(c_size));
				Integer dense = new Integer(DocsafeUtility.space2Null(c_dense));
				Integer type = new Integer(DocsafeUtility.space2Null(c_type));
				//绑定记录
				session.createSQLQuery("update sm_movemedcomputer set movemedid = ? where movemedid = ?")
						.setString(0, c_uuid).setString(1, entity.getUuid()).executeUpdate();

				// The bulk update above reads entity.getUuid() before setUuid overwrites it. For
				// example, stored uuid "A" and c_uuid "B" move every sm_movemedcomputer row with
				// movemedid A to B.
				entity.setTime(time);
				entity.setLabel(DocsafeUtility.space2Null(c_label));
				entity.setSize(size);
				entity.setKeeper(DocsafeUtility.space2Null(c_keeper));
				entity.setDense(dense);
				entity.setType(type);
				entity.setPassword(DocsafeUtility.space2Null(c_password));
				entity.setUuid(DocsafeUtility.space2Null(c_uuid));
				entity.setDepid(DocsafeUtility.space2Null(c_depid));
				
				// The entity was loaded in this session, so its changes are written at commit.
				session.update(entity);
			}
			else
			{
				// Here the numbers are parsed while the fields are set. A parse failure jumps to
				// the catch before save, so nothing new is stored.
				EntityMovemed entity = new EntityMovemed();
				entity.setTime(new java.util.Date(new Long(
						DocsafeUtility.space2Null(c_time)).longValue()));
				entity.setLabel(DocsafeUtility.space2Null(c_label));
				entity.setSerialno(DocsafeUtility.space2Null(c_serialno));
				entity.setSize(new Long(DocsafeUtility.space2Null(c_size)));
				entity.setKeeper(DocsafeUtility.space2Null(c_keeper));
				entity.setDense(new Integer(DocsafeUtility.space2Null(c_dense)));
				entity.setType(new Integer(DocsafeUtility.space2Null(c_type)));
				entity.setPassword(DocsafeUtility.space2Null(c_password));
				entity.setUuid(DocsafeUtility.space2Null(c_uuid));
				entity.setDepid(DocsafeUtility.space2Null(c_depid));
				session.save(entity);
			}
		}
		catch (Exception e)
		{
			// Logged only, so the caller gets a normal return whether or not the update or insert
			// happened.
			log.error(e);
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
	 * Returns the blocks joined together, or "" when no row matches or any exception occurs.
	 * c_time is written as epoch milliseconds, the same form setmoveinfo parses.
	 */
	public static String getmoveinfo(String serialno)
	{
		Transaction trx = HibernateDataSource.startTransaction();
		// 开始数据库事务处理
		try
		{
			Session session = HibernateDataSource.getTransactionSession(trx);
			Criteria c = session.createCriteria(EntityMovemed.class);
			Criterion criterion = Restrictions.eq("serialno", serialno);
			c.add(criterion);
			List entityList = c.list();
			StringBuffer sb = new StringBuffer();
			for (Object entity : entityList)
			{
				EntityMovemed entityMovemed = (EntityMovemed) entity;
				sb.append("<t_r_moveinfo>\n");
				// A row with a null time throws here. The catch then returns "" for the whole call
				// and drops any blocks already built.
				sb.append("\t<c_time>").append(entityMovemed.getTime().getTime()).append("</c_time>\n");
				sb.append("\t<c_label>").append(DocsafeUtility.null2Space(entityMovemed.getLabel())).append("</c_label>\n");
				sb.append("\t<c_serialno>").append(DocsafeUtility.null2Space(entityMovemed.getSerialno())).append("</c_serialno>\n");
				sb.append("\t<c_size>").append(DocsafeUtility.null2Space(entityMovemed.getSize())).append("</c_size>\n");
				sb.append("\t<c_keeper>").append(DocsafeUtility.null2Space(entityMovemed.getKeeper())).append("</c_keeper>\n");
				sb.append("\t<c_dense>").append(DocsafeUtility.null2Space(entityMovemed.getDense())).append("</c_dense>\n");
				sb.append("\t<c_type>").append(DocsafeUtility.null2Space(entityMovemed.getType())).append("</c_type>\n");
				sb.append("\t<c_password>").append(DocsafeUtility.null2Space(entityMovemed.getPassword())).append("</c_password>\n");
				sb.append("\t<c_uuid>").append(DocsafeUtility.null2Space(entityMovemed.getUuid())).append("</c_uuid>\n");
				sb.append("\t<c_depid>").append(DocsafeUtility.null2Space(entityMovemed.getDepid())).append("</c_depid>\n");
				sb.append("</t_r_moveinfo>\n");
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			log.error(e);
			// The finally block still commits after this return value is computed.
			return "";
		}
		finally
		{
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
	 * @return Returns the c_depid.
	 */
	public String getC_depid()
	{
		return c_depid;
	}

	/**
	 * @param c_depid
	 *            The c_depid to set.
	 */
	public void setC_depid(String c_depid)
	{
		this.c_depid = c_depid;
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
	 * @return Returns the c_keeper.
	 */
	public String getC_keeper()
	{
		return c_keeper;
	}

	/**
	 * @param c_keeper
	 *            The c_keeper to set.
	 */
	public void setC_keeper(String c_keeper)
	{
		this.c_keeper = c_keeper;
	}

	/**
	 * @return Returns the c_label.
	 */
	public String getC_label()
	{
		return c_label;
	}

	/**
	 * @param c_label
	 *            The c_label to set.
	 */
	public void setC_label(String c_label)
	{
		this.c_label = c_label;
	}

	/**
	 * @return Returns the c_password.
	 */
	public String getC_password()
	{
		return c_password;
	}

	/**
	 * @param c_password
	 *            The c_password to set.
	 */
	public void setC_password(String c_password)
	{
		// Stored as given on both setmoveinfo paths and written back unchanged by getmoveinfo
		// inside <c_password>.
		this.c_password = c_password;
	}

	/**
	 * @return Returns the c_serialno.
	 */
	public String getC_serialno()
	{
		return c_serialno;
	}

	/**
	 * @param c_serialno
	 *            The c_serialno to set.
	 */
	public void setC_serialno(String c_serialno)
	{
		// This is the lookup key for setmoveinfo and must be set before it is called.
		this.c_serialno = c_serialno;
	}

	/**
	 * @return Returns the c_size.
	 */
	public String getC_size()
	{
		return c_size;
	}

	/**
	 * @param c_size
	 *            The c_size to set.
	 */
	public void setC_size(String c_size)
	{
		this.c_size = c_size;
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
	 * @return Returns the c_type.
	 */
	public String getC_type()
	{
		return c_type;
	}

	/**
	 * @param c_type
	 *            The c_type to set.
	 */
	public void setC_type(String c_type)
	{
		this.c_type = c_type;
	}

	/**
	 * @return Returns the c_uuid.
	 */
	public String getC_uuid()
	{
		return c_uuid;
	}

	/**
	 * @param c_uuid
	 *            The c_uuid to set.
	 */
	public void setC_uuid(String c_uuid)
	{
		this.c_uuid = c_uuid;
	}
}
