/*
 * Runs paged native SQL over log_apply for a user and turns the resulting ids into XML. Each query
 * method opens its own transaction, runs the query, prints any error and commits in finally,
 * returning null when the query failed. Pages are 1-based and inclusive: beginIndex and endIndex
 * become "limit beginIndex-1, endIndex-beginIndex+1". The XML methods first resolve a user id with
 * getUserId, then pass each returned id to T_R_APPLY.getApplyXMl and join the pieces with
 * newlines. getApplyTotalStatusXMl instead returns three counts for the same user in one element.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.recordtime.T_R_APPLY;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniApprovalmessage {
	private static Logger log = Logger.getLogger(SetupIniApprovalmessage.class);
	
	/**
	 * Paging example: beginIndex 11 and endIndex 20 give "limit 10,10", rows 11 to 20 of the
	 * newest-first list.
	 */
	public static List getApplystatusApplyId(Long userid, String userUUID, int beginIndex, int endIndex, boolean isAll){
		String sql = null;
		// With a userid, the id is inlined and joined through sm_user to its useruuid; otherwise
		// log_apply.userid is compared with the bound userUUID. isAll=false adds the valid=1
		// filter.
		if(!Utility.isNull(userid)){
			sql = "select a.id from log_apply a, sm_user u where  a.userid = u.useruuid "+(isAll?"":" and a.valid=1 ")+"and u.id="+userid+" order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}else{
			sql = "select a.id from log_apply a where  a.userid = :userUUID "+(isAll?"":" and a.valid=1 ")+"order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}
		
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		List resultList = null;
		try {
			SQLQuery query = session.createSQLQuery(sql);
			// The named parameter exists only in the second SQL form; Hibernate rejects binding a
			// name that the query does not contain.
			if(Utility.isNull(userid)){
				query.setString("userUUID", userUUID);
			}
			// On any exception resultList stays null, which the XML builders treat as "return
			// empty string".
			resultList = query.list();
		} catch (final Exception e){
			e.printStackTrace();
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	
	/**
	 * useruuid takes precedence over machineid, and when both are null it returns null without
	 * querying, though the transaction is still committed.
	 */
	public static Long getUserId(String machineid, String useruuid){
		Long userId = null;
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			if(useruuid != null ){
				userId = PolicyVer.getUserIdByUserUUID(useruuid, session);
			}else if(machineid != null){
				userId = PolicyVer.getUserIdByJxjbh(machineid, session);
			}
		} catch (final Exception e){
			e.printStackTrace();
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userId;
	}
	
	public static String getApplystatusXMl(String machineid, String useruuid, int beginIndex, int endIndex, boolean isAll){
		StringBuffer sb = new StringBuffer();
		// The resolved user id drives the query, and userUUID is passed as null.
		List approvaling = getApplystatusApplyId(getUserId(machineid, useruuid), null, beginIndex, endIndex, isAll);
		// A failed query gives an empty string here, and so does an empty page.
		if(approvaling == null){
			return sb.toString();
		}
		for(final Iterator it = approvaling.iterator();it.hasNext();){
			// Ids arrive newest first, and each becomes one XML block followed by a newline.
			sb.append(T_R_APPLY.getApplyXMl(DocsafeUtility.string2Long(it.next())));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Matches users attached to an apply's nodes through log_apply_node_user rather than
	 * log_apply.userid, and distinct collapses an apply where the user sits on several nodes. With
	 * a machine id the user comes from sm_computer.jxjbh.
	 */
	public static List getApplyApprovalApplyId(String machineid, String userUUID, int beginIndex, int endIndex, boolean isAll){
		String sql = null;
		if(!Utility.isNull(machineid)){
			sql = "select distinct(a.id) from log_apply a, log_apply_node an,log_apply_node_user anu,sm_computer c, sm_user u where  a.id = an.applyid and an.id = anu.nodeid  and anu.userid = u.useruuid and u.id = c.userid "+(isAll?"":" and a.valid=1 ")+" and an.isselectuser = anu.isselectuser "+"and c.jxjbh=:machineid "+"order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}else{
			sql = "select distinct(a.id) from log_apply a, log_apply_node an,log_apply_node_user anu where  a.id = an.applyid and an.id = anu.nodeid  and anu.userid = :userUUID "+(isAll?"":" and a.valid=1 ")+" and an.isselectuser = anu.isselectuser "+" order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}
		
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		List resultList = null;
		try {
			SQLQuery query = session.createSQLQuery(sql);
			// Exactly one named parameter is present in each SQL form, so only that one is bound.
			if(!Utility.isNull(machineid)){
				query.setString("machineid", machineid);
			}else{
				query.setString("userUUID", userUUID);
			}
			resultList = query.list();
		} catch (final Exception e){
			e.printStackTrace();
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	
	/**
	 * Same node-user join, but with a.curnode = an.nodeno only the node the apply currently sits
	 * at counts. isAll=false also requires a.status=1 and anu.status=1; isAll=true drops those
	 * filters but keeps the curnode match.
	 */
	public static List getApprovalstatusApplyId(Long userid, String userUUID, int beginIndex, int endIndex, boolean isAll){
		String sql = null;
		if(!Utility.isNull(userid)){
			sql = "select distinct(a.id) from log_apply a, log_apply_node an,log_apply_node_user anu, sm_user u where a.id = an.applyid and an.id = anu.nodeid  and anu.userid = u.useruuid "+(isAll?"":" and a.valid=1 ")+(isAll?"":" and a.status=1 ")+" and a.curnode = an.nodeno "+" and an.isselectuser = anu.isselectuser"+(isAll?"":" and anu.status=1 ")+" and u.id="+userid+" "+"order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}else{
			sql = "select distinct(a.id) from log_apply a, log_apply_node an,log_apply_node_user anu where a.id = an.applyid and an.id = anu.nodeid  and anu.userid = :userUUID "+(isAll?"":" and a.valid=1 ")+(isAll?"":" and a.status=1 ")+" and a.curnode = an.nodeno "+" and an.isselectuser = anu.isselectuser"+(isAll?"":" and anu.status=1 ")+" order by a.time desc limit "+(beginIndex-1)+","+(endIndex - beginIndex+1);
		}
		
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		List resultList = null;
		try {
			SQLQuery query = session.createSQLQuery(sql);
			if(Utility.isNull(userid)){
				query.setString("userUUID", userUUID);
			}
			resultList = query.list();
		} catch (final Exception e){
			e.printStackTrace();
		}finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList;
	}
	
	public static String getApprovalstatusXMl(String machineid, String useruuid, int beginIndex, int endIndex, boolean isAll){
		StringBuffer sb = new StringBuffer();
		// Here userUUID is "", not null, and the resolved user id drives the query.
		List approvaling = getApprovalstatusApplyId(getUserId(machineid, useruuid), "", beginIndex, endIndex, isAll);
		if(approvaling == null){
			return sb.toString();
		}
		for(final Iterator it = approvaling.iterator();it.hasNext();){
			sb.append(T_R_APPLY.getApplyXMl(DocsafeUtility.string2Long(it.next())));
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * All three queries inline the resolved user id. sql2 is sql1 plus a.status=1, and sql3 is the
	 * unpaged form of getApprovalstatusApplyId's userid branch, so its count matches the total
	 * behind those pages.
	 */
	public static String getApplyTotalStatusXMl(String machineid, String useruuid, boolean isAll){
		Long userid = getUserId(machineid, useruuid);
		/**条总审批申请数目**/
		String sql1 = "select count(a.id) from log_apply a, sm_user u where  a.userid = u.useruuid "+(isAll?"":" and a.valid=1 ")+"and u.id="+userid;
		
		String sql2 = "select count(a.id) from log_apply a, sm_user u where  a.userid = u.useruuid "+(isAll?"":" and a.valid=1 ")+" "+" and a.status=1 "+"  and u.id="+userid;
		
		/**待自己审批数目**/
		String sql3 = "select count(distinct(a.id)) from log_apply a, log_apply_node an, log_apply_node_user anu, sm_user u where a.id = an.applyid and an.id = anu.nodeid  and anu.userid = u.useruuid "+(isAll?"":" and a.valid=1 ")+(isAll?"":" and a.status=1 ")+" and a.curnode = an.nodeno "+" and an.isselectuser = anu.isselectuser"+(isAll?"":" and anu.status=1 ")+" and u.id="+userid;
		
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		String applySubmit = null;
		String applying = null;
		String approvaling = null;
		String xml = null;
		try {
			// Each count query returns one row, whose toString is the number; any failure leaves
			// xml null, and null is returned.
			applySubmit = session.createSQLQuery(sql1).list().get(0).toString();
			applying = session.createSQLQuery(sql2).list().get(0).toString();
			approvaling = session.createSQLQuery(sql3).list().get(0).toString();
			// c_time is the current time in epoch milliseconds.
			xml = "<t_s_applytotalstatus>\n" + 
			"\t<c_time>" +System.currentTimeMillis()+ "</c_time>\n" +
			"\t<ApplySubmit>" +applySubmit+ "</ApplySubmit>\n" +
			"\t<Applying>" +applying+ "</Applying>\n" +
			"\t<Approvaling>" +approvaling+ "</Approvaling>\n" +
			"</t_s_applytotalstatus>";
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		return xml;
	}
}
