/*
 * Caches the system-config entity with id 1, loading it lazily through a session that is opened
 * and closed for each load; reset reloads it. The port getters parse the stored strings and throw
 * NumberFormatException if a value is not numeric.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntitySysConfig;

import org.hibernate.classic.Session;

public final class SysConfig
    {
	private static EntitySysConfig entitySysConfig;

	 //TODO 如何保持HibernateSession-问题
	public static void reset()
	    {
		Session session = com.belvenix.hibernate.HibernateDataSource.getSessionFactory().openSession();
		// session.get gives null when no row with id 1 exists, so each later getSysConfig call
		// tries to load again.
		entitySysConfig = (EntitySysConfig) session.get(EntitySysConfig.class, 1l);
		session.close();
	    }

	 //TODO 如何保持HibernateSession-问题
	public static EntitySysConfig getSysConfig()
	    {
		if (entitySysConfig == null)
			reset();
		return entitySysConfig;
	    }

	 //TODO 如何保持HibernateSession-问题
	public static int getClientlistenerport()
	    {
		return Integer.parseInt( getSysConfig().getClientlistenerport());
	    }
	 //TODO 如何保持HibernateSession-问题
	public static int getFileserverport()
	    {
		return Integer.parseInt(SysConfig.getSysConfig().getFileserverport()) ;
	    }
    }
