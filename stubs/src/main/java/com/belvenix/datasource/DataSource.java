/*
 * Stand-in (not the original framework): a server DataSource, made from the configuration of its
 * .ds.xml (see DataStructCache): by the class its serverConstructor names, else by serverType
 * (hibernate: com.belvenix.hibernate.HibernateDataSource, sql: SQLDataSource), else a plain
 * BasicDataSource whose operations go to DMIs.
 */
package com.belvenix.datasource;

import com.belvenix.base.Reflection;
import com.belvenix.sql.SQLDataSource;

import java.util.List;
import java.util.Map;

public abstract class DataSource {

	public abstract DSResponse execute(DSRequest req) throws Exception;

	/** The operationBinding for this type and id (the binding without id when no binding has it), or null. */
	public abstract Map getOperationBinding(String operationType, String operationId);

	public abstract List getPrimaryKeys();

	public static DataSource fromConfig(Map config, DSRequest req) throws Exception {
		String className = (String) config.get("serverConstructor");
		if (className == null) {
			String serverType = (String) config.get("serverType");
			className = "hibernate".equals(serverType) ? "com.belvenix.hibernate.HibernateDataSource"
					: "sql".equals(serverType) ? SQLDataSource.class.getName() : BasicDataSource.class.getName();
		}
		BasicDataSource ds = (BasicDataSource) Reflection.instantiateClass(className);
		ds.init(config, req);
		return ds;
	}
}
