/*
 * Builds and caches approval-flow XML and answers which flow applies to a user. init reads every
 * flow from sm_flow with its ordered sm_node rows and their sm_user members, storing one
 * t_es_approval document per flow id. It also maps user ids to flow ids from sm_user and
 * sm_computer. getXml resolves the caller to a user id through SetupIniApprovalmessage.getUserId
 * and loads the maps on first use, and reset forces a reload. Both public methods are synchronized
 * on the class, and they are the only callers of init, so the shared maps and buffer are never
 * rebuilt while being read.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class SetupIniApproval {
	/**
	 * Keys are user ids as strings (sm_user.id or sm_computer.userid), and values are flow ids as
	 * strings that index approvalMap.
	 */
	private static final Map<String, String> machineApprovalMap = new HashMap<String, String>();
	/**
	 * Keys are flow ids as strings, and values are the complete XML for that flow.
	 */
	private static final Map<String, String> approvalMap = new HashMap<String, String>();
	/**
	 * Scratch buffer reused for every flow, and only touched inside init.
	 */
	private static StringBuffer sb = new StringBuffer();
	
	
	/**
	 * Both maps are cleared first and cleared again on failure, so a failure partway through leaves
	 * them empty. Errors are only printed, and the transaction is still committed.
	 */
	private static void init(){
		machineApprovalMap.clear();
		approvalMap.clear();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			
			// build one approval XML per flow
			List flowList = session.createSQLQuery("select id, name, applydecrypt from sm_flow")
			.list();
			// Each row is Object[] {id, name, applydecrypt}, in select-list order.
			for(final Iterator flowIterator = flowList.iterator(); flowIterator.hasNext();) {
				final Object[] flowArray = (Object[]) flowIterator.next();
				
				// Without this reset, each flow's entry would begin with the XML of every flow
				// built before it.
				sb.delete(0, sb.length());
				sb.append("<t_es_approval>\n");
				sb.append("\t<approvalname>" + flowArray[1] + "</approvalname>\n");	
				sb.append("\t<approvalid>" + flowArray[0] + "</approvalid>\n");	
				sb.append("\t<nodels>\n");				
				// Ordering by indexs makes nodels follow the flow's step order; nodeArray holds 0
				// id, 1 name, 2 indexs, 3 number, 4 chose, 5 ruletype, 6 termapproval, 7
				// approvaldecrypt.
				List nodeList = session.createSQLQuery("select id,name,indexs,number,chose,ruletype,termapproval,approvaldecrypt from sm_node where flowid = " + flowArray[0] + " order by indexs")
				.list();				
				for(final Iterator nodeIterator = nodeList.iterator(); nodeIterator.hasNext();) {
					final Object[] nodeArray = (Object[]) nodeIterator.next();
					
					sb.append("\t\t<ls>\n");
					sb.append("\t\t\t<nodename>" + DocsafeUtility.null2Space(nodeArray[1]) + "</nodename>\n");
					sb.append("\t\t\t<nodeid>" + nodeArray[0] + "</nodeid>\n");
					sb.append("\t\t\t<nodeno>" + nodeArray[2] + "</nodeno>\n");
					sb.append("\t\t\t<userls>\n");					
					// This is an inner join, so a node with no matching sm_user rows produces an
					// empty userls element.
					List nodeUserList = session.createSQLQuery("select u.username,u.useruuid from sm_nodeuser n,sm_user u where n.userid=u.id and n.nodeid = " + nodeArray[0])
					.list();						
					for(final Iterator nodeUserIterator = nodeUserList.iterator(); nodeUserIterator.hasNext();) {
						final Object[] userArray = (Object[]) nodeUserIterator.next();
						
						sb.append("\t\t\t\t<ls>\n");
						sb.append("\t\t\t\t\t<username>" + userArray[0] + "</username>\n");
						sb.append("\t\t\t\t\t<userid>" + userArray[1] + "</userid>\n");
						sb.append("\t\t\t\t</ls>\n");
					}
					sb.append("\t\t\t</userls>\n");
					sb.append("\t\t\t<usernum>" + DocsafeUtility.null2Space(nodeArray[3]) + "</usernum>\n");
					sb.append("\t\t\t<selectuser>" + Utility.booleanStr2String(nodeArray[4]) + "</selectuser>\n");
					sb.append("\t\t\t<rules>" + DocsafeUtility.null2Space(nodeArray[5]) + "</rules>\n");
					sb.append("\t\t\t<termapproval>" + Utility.booleanStr2String(nodeArray[6]) + "</termapproval>\n");
					sb.append("\t\t\t<approvaldecrypt>" + Utility.booleanStr2String(nodeArray[7]) + "</approvaldecrypt>\n");
					sb.append("\t\t</ls>\n");
				}
				sb.append("\t</nodels>\n");
				sb.append("\t<applydecrypt>" + Utility.booleanStr2String(flowArray[2]) + "</applydecrypt>\n");
				sb.append("</t_es_approval>");
				
				// The key uses toString, the same form stored as machineApprovalMap values, so the
				// lookup in getXml lines up.
				approvalMap.put(flowArray[0].toString(), sb.toString());
			}
			
			
			// map user ids to flow ids; falls back to computers only if the user query fails
			try{
				List userFlowList = session.createSQLQuery("select id,flowid from sm_user").list();
				for(final Iterator userFlowIterator = userFlowList.iterator(); userFlowIterator.hasNext();) {
					final Object[] userFlowArray = (Object[]) userFlowIterator.next();
					// Users without a flowid get no entry, so getXml returns the empty element for
					// them.
					if(userFlowArray[1] != null){
						machineApprovalMap.put(userFlowArray[0].toString(), userFlowArray[1].toString());
					}
				}
				
				// Computer rows load after users, so a userid present in both ends with the
				// sm_computer flowid, and among several computers of one user the last row
				// returned wins.
				userFlowList = session.createSQLQuery("select userid,flowid from sm_computer").list();
				for(final Iterator userFlowIterator = userFlowList.iterator(); userFlowIterator.hasNext();) {
					final Object[] userFlowArray = (Object[]) userFlowIterator.next();
					if(userFlowArray[0] != null && userFlowArray[1] != null){
						machineApprovalMap.put(userFlowArray[0].toString(), userFlowArray[1].toString());
					}
				}
			}catch(Exception e){
				// Also reached when the first sm_computer query throws, in which case that query
				// simply runs again; entries already put from sm_user stay.
				List userFlowList = session.createSQLQuery("select userid,flowid from sm_computer").list();
				for(final Iterator userFlowIterator = userFlowList.iterator(); userFlowIterator.hasNext();) {
					final Object[] userFlowArray = (Object[]) userFlowIterator.next();
					if(userFlowArray[0] != null && userFlowArray[1] != null){
						machineApprovalMap.put(userFlowArray[0].toString(), userFlowArray[1].toString());
					}
				}
			}
			
		} catch (final Exception e) {
			machineApprovalMap.clear();
			approvalMap.clear();
			e.printStackTrace();
		} finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public static synchronized String getXml(String machineId,String useruuid){
		// A null id becomes the string "null", which is never a key because null ids are filtered
		// or would have thrown on toString, so such callers get the empty element.
		String userid = SetupIniApprovalmessage.getUserId(machineId, useruuid)+"";
		// Lazy load; if no flows or no mapped users exist, a map stays empty and every call
		// queries the database again.
		if(machineApprovalMap.keySet().size() == 0 || approvalMap.keySet().size() == 0){
			init();
		}
		
		if(Utility.isNull(machineApprovalMap.get(userid))) {
			return "<t_es_approval></t_es_approval>";
		} else {
			// If the mapped flow id has no sm_flow row, this returns null rather than the empty
			// element.
			return approvalMap.get(machineApprovalMap.get(userid));
		}
	}
	
	/**
	 * Rebuilds even when the maps are populated, so later getXml calls see current database rows.
	 */
	public static synchronized void reset(){
		init();
	}
}
