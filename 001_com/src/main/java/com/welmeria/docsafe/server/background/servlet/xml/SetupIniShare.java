/*
 * Builds and caches one flat XML list of all departments followed by all users, each an <ls> with
 * code, name and share value, with no nesting and no role filter. init() reads both tables in one
 * Hibernate transaction and rewrites the shared buffer. getXml() builds it only while the buffer
 * is empty, and reset() forces a rebuild. Both public methods hold the class lock, and init() is
 * reached only through them; machineId is ignored.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniShare {

	private static StringBuffer sb = new StringBuffer();
	
	private static void init() {

		Transaction trx = HibernateDataSource.startTransaction();
		try {

			Session session = HibernateDataSource.getTransactionSession(trx);
			
			List deptlist = session.createSQLQuery("select code,name,share from sm_department order by code").list();
			// Users put their id in <co>, so department codes and user ids share the same element
			// in one list.
			List userlist = session.createSQLQuery("select id,username,share from sm_user order by id").list();
			
			// Cleared only after both queries succeed, so a failed query keeps the previous XML.
			sb.delete(0, sb.length());
			sb.append("<t_es_share>\n");
			
			Iterator deptIterator = deptlist.iterator();
			while (deptIterator.hasNext()) {
				Object deptItem = deptIterator.next();
				Object dept[] = (Object[])deptItem;
				
				sb.append("	<ls>\n");
				sb.append("		<co>" + dept[0] + "</co>\n");
				sb.append("		<na>" + dept[1] + "</na>\n");
				sb.append("		<pr>" + DocsafeUtility.null2Space(dept[2]) + "</pr>\n");
				sb.append("	</ls>\n");
			}		
			
			Iterator userIterator = userlist.iterator();
			while (userIterator.hasNext()) {
				Object userItem = userIterator.next();
				Object user[] = (Object[])userItem;
				
				sb.append("	<ls>\n");
				sb.append("		<co>" + user[0] + "</co>\n");
				sb.append("		<na>" + user[1] + "</na>\n");
				sb.append("		<pr>" + DocsafeUtility.null2Space(user[2]) + "</pr>\n");
				sb.append("	</ls>\n");
			}
			
			sb.append("</t_es_share>");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized String getXml(String machineId) {
		if (sb.length() < 1) {
			init();
		}
		return sb.toString();
	}
	
	public static synchronized void reset() {
		init();
	}
}
