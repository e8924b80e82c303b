/*
 * Serves authorization-record XML for a user. getXml returns a fixed empty t_es_authorizea element
 * for any machineId, and reset calls an init with no body. getAuthlogXMl and getSelfauthupload
 * each run an unpaged count and a paged id query in one transaction, emit a t_r_authstatus count
 * element first, then one T_R_AUTHORIZEA block per id, newline separated. On any query failure
 * they return null; the commit still runs in finally.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.recordtime.T_R_AUTHORIZEA;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.util.Iterator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniAuthorizea {
	
	private static void init(){
	}
	
	public static String getXml(String machineId){
		return "<t_es_authorizea></t_es_authorizea>";
	}
	
	public static void reset(){
		init();
	}
	
	/**
	 * Matches uploaded records granted to the user directly (type=2, code equal to useruuid) or to
	 * a department (type=1) whose code prefixes the user's department code, so a grant to "01"
	 * covers a user in department "0102".
	 */
	public static String getAuthlogXMl(String useruuid, int beginIndex, int endIndex){
		StringBuffer sb = new StringBuffer();		
		// Counts over the same conditions without a limit, so the count element is the total
		// across all pages while the list holds one page.
		String countsql = "select count(DISTINCT(a.id)) from log_authorizea a, log_authorizea_authar aa where a.isupload = 1 " +
				"and a.id=aa.authorizeaid " +
				"and ((aa.type=1 " +
				"and aa.code in (select de.code from sm_department de, (select d.code from sm_user u, sm_department d where u.useruuid = :useruuid and u.deptid = d.id) a where a.code like concat(de.code,'%') )) " +	
				" or  " +
				"(aa.type=2 " +
				"and aa.code= :useruuid" +
				")" +
				") ";
		String sql = "select DISTINCT(a.id) from log_authorizea a, log_authorizea_authar aa where a.isupload = 1 " +
				"and a.id=aa.authorizeaid " +
				"and ((aa.type=1 " +
				"and aa.code in (select de.code from sm_department de, (select d.code from sm_user u, sm_department d where u.useruuid = :useruuid and u.deptid = d.id) a where a.code like concat(de.code,'%') )) " +	
				" or  " +
				"(aa.type=2 " +
				"and aa.code= :useruuid" +
				")" +
				") "+
				"order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			// :useruuid appears twice in the SQL, and one setString binds both occurrences.
			String count = session.createSQLQuery(countsql).setString("useruuid", useruuid).list().get(0).toString();
			sb.append("<t_r_authstatus><count>"+count+"</count></t_r_authstatus>\n");
			List resultList = session.createSQLQuery(sql).setString("useruuid", useruuid).list();
			for(final Iterator it = resultList.iterator();it.hasNext();){
				sb.append(T_R_AUTHORIZEA.getAuthorizeaXMl(DocsafeUtility.string2Long(it.next())));
				sb.append("\n");
			}
		} catch (final Exception e){
			e.printStackTrace();
			// The finally block still commits before null is returned.
			return null;
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Unlike getAuthlogXMl, it matches only records whose authid equals the user, with no
	 * department lookup.
	 */
	public static String getSelfauthupload(String useruuid, int beginIndex, int endIndex){
		StringBuffer sb = new StringBuffer();
		String countsql = "select count(a.id) from log_authorizea a where a.isupload = 1 " +
				"and a.authid = :useruuid ";
		String sql = "select a.id from log_authorizea a where a.isupload = 1 " +
				"and a.authid = :useruuid "+
				"order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			// The count is total uploaded records for this authid, independent of the requested
			// page.
			String count = session.createSQLQuery(countsql).setString("useruuid", useruuid).list().get(0).toString();
			sb.append("<t_r_authstatus><count>"+count+"</count></t_r_authstatus>\n");
			List resultList = session.createSQLQuery(sql).setString("useruuid", useruuid).list();
			for(final Iterator it = resultList.iterator();it.hasNext();){
				sb.append(T_R_AUTHORIZEA.getAuthorizeaXMl(DocsafeUtility.string2Long(it.next())));
				sb.append("\n");
			}
		} catch (final Exception e){
			e.printStackTrace();
			return null;
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
}
