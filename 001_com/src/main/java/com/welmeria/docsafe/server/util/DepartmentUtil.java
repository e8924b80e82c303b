/*
 * Looks up a department code by numeric ID with a native SQL query run inside a transaction from
 * HibernateDataSource.
 */
package com.welmeria.docsafe.server.util;

import com.belvenix.hibernate.HibernateDataSource;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 部门公用方法
 */
public class DepartmentUtil {

	/**
	 * 部门ID对应的部门编码，没有该部门时为null
	 */
	public static String getDeptCodeByID(Long deptId) {
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			List list = session.createSQLQuery("select code from sm_department where id = ?")
					.setParameter(0, deptId).list();
			// With several matching rows the first one wins; an empty result gives null.
			return list.size() > 0 ? (String) list.get(0) : null;
		} finally {
			try {
				// Runs even when the query throws; a failed commit is only printed, so the caller
				// still gets the result or the query's exception.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
