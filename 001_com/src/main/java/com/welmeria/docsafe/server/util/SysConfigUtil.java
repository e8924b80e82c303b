/*
 * Caches the first EntitySysConfig row in a single shared instance, loading it lazily inside a
 * transaction when getSysConfig first finds nothing cached.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntitySysConfig;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SysConfigUtil
    {

	private EntitySysConfig entitySysConfig;

	/**
	 * The only instance, created when the class loads; it holds the cached entity.
	 */
	private static SysConfigUtil sysConfigUtil = new SysConfigUtil();

	// 开启事务加载所有环境参数， 只加载一次就不要再刷新
	public static void reset()
	    {

		Transaction trx = HibernateDataSource.startTransaction();
		try
		    {

			Session s = HibernateDataSource.getTransactionSession(trx);
			Criteria c = s.createCriteria("com.welmeria.docsafe.server.entity.EntitySysConfig");
			// If the table is empty, get(0) throws; the error is printed and the cache stays null,
			// so the next getSysConfig tries again.
			sysConfigUtil.setEntitySysConfig((EntitySysConfig) c.list().get(0));
		    }
		catch (Exception e)
		    {
			e.printStackTrace();
		    }
		finally
		    {
			try
			    {
				// The commit runs in finally, so it happens even when loading failed.
				HibernateDataSource.commitTransaction(trx);
			    }
			catch (Exception e)
			    {
				e.printStackTrace();
			    }

		    }

	    }

	public static EntitySysConfig getSysConfig()
	    {
		if (sysConfigUtil.getEntitySysConfig() == null)
			reset();
		return sysConfigUtil.getEntitySysConfig();
	    }

	public EntitySysConfig getEntitySysConfig()
	    {
		return entitySysConfig;
	    }

	public void setEntitySysConfig(EntitySysConfig entitySysConfig)
	    {
		this.entitySysConfig = entitySysConfig;
	    }
    }
