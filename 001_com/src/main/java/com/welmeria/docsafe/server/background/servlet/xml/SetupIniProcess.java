/*
 * Builds and caches XML of the sm_accreditprocess rows whose audit is 1, each entry carrying name,
 * hash and status. init() queries inside one Hibernate transaction and rewrites the shared buffer.
 * getXml() builds it only while the buffer is empty, and reset() rebuilds it on demand; machineId
 * is ignored.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniProcess {
	
	private static StringBuffer sb = new StringBuffer();
	
	private static synchronized void init() {

		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);

			// Ordered by status, then id, so entries come out grouped by status.
			List processlist = session.createSQLQuery("select name,hash,status from " +
					"sm_accreditprocess where audit = 1 order by status,id").list();
			// Cleared only after the query succeeds, so a failed query keeps the old XML.
			sb.delete(0, sb.length());
			sb.append("<t_s_process>\n");
			
			Iterator processIterator = processlist.iterator();
			while (processIterator.hasNext()) {
				Object processItem = processIterator.next();
				Object process[] = (Object[])processItem;
				
				sb.append("	<ls>\n");
				sb.append("		<c_name>" + DocsafeUtility.null2Space(process[0]) + "</c_name>\n");
				sb.append("		<c_hash>" + DocsafeUtility.null2Space(process[1]) + "</c_hash>\n");
				sb.append("		<c_status>" + DocsafeUtility.null2Space(process[2]) + "</c_status>\n");
				sb.append("	</ls>\n");
			}		
			
			sb.append("</t_s_process>");
			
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
		// An empty buffer means not yet built; a failed first build leaves it empty, so the next
		// call retries.
		if (sb.length() < 1) {
			init();
		}
		return sb.toString();
	}
	
	public static void reset() {
		init();
	}
	
}
