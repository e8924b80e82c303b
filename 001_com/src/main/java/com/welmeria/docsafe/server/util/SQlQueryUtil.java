/*
 * Holds a native SQL string and positional parameters, bound in insertion order from index 0 each
 * time executeUpdate or list runs against the given Session.
 */
package com.welmeria.docsafe.server.util;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * 
 * 封装用SQL方式查询
 */
public class SQlQueryUtil
    {
	String sql;
	/**
	 * The order of parameters must match the order of placeholders in sql.
	 */
	List paraList = new ArrayList();

	public SQlQueryUtil()
	    {

	    }

	/**
	 * @param sql
	 */
	public SQlQueryUtil(String sql)
	    {
		super();
		this.sql = sql;
	    }

	public SQlQueryUtil(String sql, Object firstParameter)
	    {
		super();
		this.sql = sql;
		paraList.add(firstParameter);
	    }

	public SQlQueryUtil(String sql, Object firstParameter, Object secondParameter)
	    {
		super();
		this.sql = sql;
		paraList.add(firstParameter);
		paraList.add(secondParameter);
	    }

	public void addParameter(Object parameter)
	    {
		paraList.add(parameter);
	    }

	public int executeUpdate(Session session)
	    {
		SQLQuery query = session.createSQLQuery(sql);
		for (int i = 0; i < paraList.size(); i++)
			query.setParameter(i, paraList.get(i));
		return query.executeUpdate();
	    }

	public List list(Session session)
	    {
		SQLQuery query = session.createSQLQuery(sql);
		for (int i = 0; i < paraList.size(); i++)
			query.setParameter(i, paraList.get(i));
		return query.list();
	    }

	/**
	 * 防止直接拼接的字符串字符串，造成的Sql注入
	 * 可以manager前面调用
	 * 
	 * @param ids如：这样的1,22,33,4
	 */

	public static void valideIds(String ids)
	    {

		for (String id : ids.split(","))
		    {

				// Throws NumberFormatException at the first entry that is not a whole number,
				// including an empty entry as in "1,,2"; trailing commas are dropped by split and
				// do not fail.
				Long.valueOf(id.trim());

		    }

	    }
    }
