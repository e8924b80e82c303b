/*
 * Builds and caches an XML listing of every department with the users that belong to it, read
 * through raw SQL in one Hibernate transaction. init() runs four queries, clears the shared static
 * buffer and writes one <ls> entry per department. Each entry nests first the users whose own
 * deptid matches the department, then users linked to it only through sm_userdept. getXml() calls
 * init() only while the buffer is empty and otherwise returns the cached text, and reset()
 * rebuilds it; machineId is not used.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniDept {
	
	/**
	 * Shared cache of the generated XML; an empty buffer means it has not been built yet.
	 */
	private static StringBuffer sb = new StringBuffer();

	private synchronized static void init() {
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);

			List deptlist = session.createSQLQuery("select id,code,name,share,uuid from sm_department order by code").list();
			// Only users with role id strictly between 4 and 7; row layout is [deptid, useruuid,
			// username, share, miji, id], so user[5] is the user id.
			List userlist = session.createSQLQuery("select u.deptid, u.useruuid, u.username,u.share, u.miji, u.id from sm_user u where u.roleid>4 and u.roleid<7 order by u.deptid,u.id").list();
			// Extra memberships from sm_userdept that differ from the user's own deptid, in the
			// same column order as userlist.
			List deptUserBelongList = session.createSQLQuery("select d.deptid, u.useruuid, u.username,u.share, u.miji, u.id from sm_user u, sm_userdept d where u.id = d.userid and u.deptid != d.deptid and u.roleid>4 and u.roleid<7 order by d.deptid,d.userid").list();
			// Distinct user ids having any sm_userdept row; these users get se 1, others 0.
			List userdeptSEList = session.createSQLQuery("select distinct(userid) from sm_userdept order by userid").list();
			
			// The buffer is cleared only after all four queries have run, so a query failure
			// leaves the previous XML in place.
			sb.delete(0, sb.length());
			sb.append("<t_es_dep>\n");
			
			Iterator deptIterator = deptlist.iterator();
			while (deptIterator.hasNext()) {
				Object deptItem = deptIterator.next();
				Object dept[] = (Object[])deptItem;
				
				sb.append("	<ls>\n");
				sb.append("		<co>" + dept[1].toString() + "</co>\n");
				sb.append("		<na>" + dept[2] + "</na>\n");
				sb.append("		<pr>" + DocsafeUtility.null2Space(dept[3]) + "</pr>\n");
				sb.append("		<uuid>" + DocsafeUtility.null2Space(dept[4]) + "</uuid>\n");
				sb.append("		<user>\n");
				
				// The whole user list is scanned once per department, so the work grows with
				// departments times users.
				Iterator userIterator = userlist.iterator();
				while (userIterator.hasNext()) {
					Object userItem = userIterator.next();
					Object user[] = (Object[])userItem;
					
					//不在本部门
					if(Utility.isNull(user[0]))  continue;
					// equals compares the raw query values, so deptid and the department id must
					// come back as the same Java type to match.
					if(!user[0].equals(dept[0]))  continue;
					
					sb.append("			<ls>\n");
					sb.append("				<co>" + user[1] + "</co>\n");
					sb.append("				<na>" + user[2] + "</na>\n");
					sb.append("				<pr>" + DocsafeUtility.null2Space(user[3]) + "</pr>\n");
					sb.append("				<le>" + user[4] + "</le>\n");
					// contains also relies on equals between the user id values.
					sb.append("				<se>" + (userdeptSEList.contains(user[5])?"1":"0") + "</se>\n");
					sb.append("			</ls>\n");
				}
				
				//从sm_userdept中寻找属于本部门的人员
				Iterator belongIterator = deptUserBelongList.iterator();
				while (belongIterator.hasNext()) {
					Object belongItem = belongIterator.next();
					Object user[] = (Object[])belongItem;
					
					//不在本部门
					if(Utility.isNull(user[0]))  continue;
					if(!user[0].equals(dept[0]))  continue;
					
					sb.append("			<ls>\n");
					sb.append("				<co>" + user[1] + "</co>\n");
					sb.append("				<na>" + user[2] + "</na>\n");
					sb.append("				<pr>" + DocsafeUtility.null2Space(user[3]) + "</pr>\n");
					sb.append("				<le>" + user[4] + "</le>\n");
					// Users reached only through sm_userdept are always marked se 2, apart from
					// own-department members (0 or 1).
					sb.append("				<se>2</se>\n");
					sb.append("			</ls>\n");
				}
				
				sb.append("		</user>\n");
				sb.append("	</ls>\n");
			}		
			
			sb.append("</t_es_dep>");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				// Commit is attempted on both the success and the failure path.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized static String getXml(String machineId) {
		// If a failure on the first build leaves the buffer empty, the next call tries again.
		if (sb.length() < 1) {
			init();
		}
		return sb.toString();
	}

	/**
	 * Rebuilds the cached XML at once from current database rows.
	 */
	public static void reset() {
		init();
	}
}
