/*
 * Holds one approval-request message as strings and nested maps, stores it in the log_apply
 * tables, moves it through its approval nodes, and rebuilds it from those tables as XML. The
 * object is filled through the setters, either by a message reader or by getApplyLog. setC_node
 * and setC_outward_odmauth attach the list filled by earlier calls and then start a new one, so a
 * node's users and an auth entry's descriptions must be added before the node or entry itself.
 * processMessageByRule is the write entry point: it opens a transaction and stores its session in
 * a field that every private database method uses. It then either saves a new request and notifies
 * the first node, or records one approver's decision and decides whether to reject, finish or
 * advance the request. getApplyLog and toXml form the read path, and checkValid and setValid mark
 * requests older than seven days as invalid.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.entity.EntityLogApply;
import com.welmeria.docsafe.server.entity.EntityLogApplyFiles;
import com.welmeria.docsafe.server.entity.EntityLogApplyNode;
import com.welmeria.docsafe.server.entity.EntityLogApplyNodeUser;
import com.welmeria.docsafe.server.entity.EntityLogApplyOffline;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutward;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauth;
import com.welmeria.docsafe.server.entity.EntityLogApplyOutwardOdmauthDesc;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

/**
 * 申请的xml消息以及对应的申请日志
 */
public class T_R_APPLY implements Serializable {
	private static Logger log = Logger.getLogger(T_R_APPLY.class);
	/**
	 * Set only inside processMessageByRule, and used by every private method that touches the
	 * database, so those methods work only while processMessageByRule is running.
	 */
	private Session session;
	
	public T_R_APPLY(){
		
	}
	
	/**
	 * Time of the request, kept as text and converted with DocsafeUtility.string2Date when saved;
	 * getApplyLog fills it with the epoch milliseconds of the stored date.
	 */
	private String c_time;
	private String c_applyid;	
	private String c_status;
	private String c_userid;	
	private String c_type;
	private String c_reason;	
	
	/**
	 * Holds exactly two keys, approvalname and approvalid, which toXml writes inside one
	 * c_approval element.
	 */
	private Map<String, String> c_approval = new HashMap<String, String>();
	public void setC_approval(String approvalname, String approvalid){
		c_approval.put("approvalname", approvalname);
		c_approval.put("approvalid", approvalid);
	}
	
	/**
	 * Node position as text: "0" marks a new request, and otherwise it is "n" or "n/total", where
	 * n is the 1-based index of the node being approved, for example "2/3".
	 */
	private String c_curnode;
	
	/**
	 * One map per approval node, in the order setC_node was called; the 1-based node index in
	 * c_curnode points into this list with index minus one.
	 */
	private List<Map> c_node = new ArrayList<Map>();
	/**
	 * Buffer for users of the node not yet added; setC_node moves it into the node map under
	 * userls and replaces it with an empty list.
	 */
	private List<Map> c_node_user = new ArrayList<Map>();
	/**
	 * Adds a node that owns every user added by setC_node_user since the previous node; a missing
	 * termapproval or approvaldecrypt defaults to "0".
	 */
	public void setC_node(String nodename, String nodeid, String nodeno,String usernum,String selectuser,String rules,String termapproval,String approvaldecrypt){
		Map map = new HashMap();
		map.put("nodename", nodename);
		map.put("nodeid", nodeid);
		map.put("nodeno", nodeno);
		// The current buffer object itself goes into the map, and the field is then pointed at a
		// new list, so users added afterwards belong to the next node.
		map.put("userls", c_node_user);
		c_node_user = new ArrayList<Map>();
		map.put("usernum", usernum);
		map.put("selectuser", selectuser);
		map.put("rules", rules);
		map.put("termapproval",termapproval == null ? "0" : termapproval );
		map.put("approvaldecrypt",approvaldecrypt == null ? "0" : approvaldecrypt );
		c_node.add(map);
	}
	/**
	 * Queues one approver for the next setC_node call; isselectuser "1" marks a chosen approver,
	 * which decides who is notified when enough approvers are chosen.
	 */
	public void setC_node_user(String username, String userid, String status,String approvaltime,String approvalreason, String isselectuser,String termapproval){
		Map map = new HashMap();
		map.put("username", username);
		map.put("userid", userid);
		map.put("status", status);
		map.put("approvaltime", approvaltime);
		map.put("approvalreason", approvalreason);
		map.put("isselectuser", isselectuser);
		map.put("termapproval", termapproval == null ? "0" : termapproval);
		c_node_user.add(map);
	}
	
	/** 申请文档 */
	private List<Map> c_filels = new ArrayList<Map>();
	/**
	 * Appends one requested document as a map of its text fields; insertIntoDB saves each map as
	 * one EntityLogApplyFiles row.
	 */
	public void setC_filels(String ownuserid, String modifyid, String filepath, String dense,String doctype,String hash,String docid,String filesize,String modifytime)
	{
		Map map = new HashMap();
		map.put("ownuserid", ownuserid);
		map.put("modifyid", modifyid);
		map.put("filepath", filepath);
		map.put("dense", dense);
		map.put("doctype", doctype);
		map.put("hash", hash);
		map.put("docid", docid);
		map.put("filesize", filesize);
		map.put("modifytime", modifytime);
		c_filels.add(map);
	}
	
	/**
	 * Offline-request settings keyed by parameter name; insertIntoDB reads them only when c_type
	 * is "3", while toXml always writes them.
	 */
	private Map<String, String> c_offline = new HashMap<String, String>();
	
	/**
	 * 设置离线参数
	 * 
	 * @param offlinepermiss_enown 用户自己的文件是否包含在离线文件中
	 * @param offlinepermiss_enshare 其他授权的文件是否包含在离线文件中
	 * @param offlinepermiss_enauth 管理员设置的文件是否包含在离线文件中
	 * @param offlinetime 时限，离线天数
	 * @param date_begin 时间段的起始时间 
	 * @param date_end 时间段的结束时间 
	 * @param time_begin 每天时间段的起始时间 
	 * @param time_end 每天时间段的结束时间 
	 */
	public void setC_offline(String offlinepermiss_enown,String offlinepermiss_enshare,String offlinepermiss_enauth,
							String offlinetime,
							String date_begin,
							String date_end,
							String time_begin,
							String time_end )
	{
		c_offline.put("offlinepermiss_enown", offlinepermiss_enown);
		c_offline.put("offlinepermiss_enshare", offlinepermiss_enshare);
		c_offline.put("offlinepermiss_enauth", offlinepermiss_enauth);
		c_offline.put("offlinetime", offlinetime);
		c_offline.put("date_begin", date_begin);
		c_offline.put("date_end", date_end);
		c_offline.put("time_begin", time_begin);
		c_offline.put("time_end", time_end);
	}
	
	/**
	 * Outward-request settings; besides the text values it holds the c_outward_odmauth list itself
	 * under lstodmauth.
	 */
	private Map c_outward = new HashMap();
	/**
	 * The list object never changes, so auth entries added after setC_outward still show under
	 * lstodmauth.
	 */
	private List<Map> c_outward_odmauth = new ArrayList<Map>();
	/**
	 * Buffer of descriptions for the next auth entry; setC_outward_odmauth moves it into that
	 * entry and starts a new list.
	 */
	private List<String> c_outward_odmauth_desc = new ArrayList<String>();
	
	/**
	 * Stores the outward settings; displayperm defaults to "1" and the dates, internettime and
	 * keytype default to "0" when null.
	 */
	public void setC_outward(String print, String onlyread, String usecount, String useminute,String displayperm, String validdateb, 
								String validdatee,String internettime, String keytype ){
		c_outward.put("print", print);
		c_outward.put("onlyread", onlyread);
		c_outward.put("usecount", usecount);
		c_outward.put("useminute", useminute);
		c_outward.put("displayperm", displayperm == null ? "1" : displayperm);
		c_outward.put("validdateb", validdateb == null ? "0" : validdateb);
		c_outward.put("validdatee", validdatee == null ? "0" : validdatee);
		c_outward.put("internettime", internettime == null ? "0" : internettime);
		c_outward.put("keytype", keytype == null ? "0" : keytype);
		c_outward.put("lstodmauth", c_outward_odmauth);
	}
	/**
	 * Adds one auth entry that owns every description queued by setC_outward_odmauth_desc since
	 * the previous entry.
	 */
	public void setC_outward_odmauth(String authtype, String psd){
		Map map = new HashMap();
		map.put("authtype", authtype);
		map.put("psd", psd);
		map.put("lstdesc", c_outward_odmauth_desc);
		c_outward_odmauth_desc = new ArrayList<String>();
		c_outward_odmauth.add(map);
	}
	/**
	 * Queues a description for the auth entry created by the next setC_outward_odmauth call.
	 */
	public void setC_outward_odmauth_desc(String desc){
		c_outward_odmauth_desc.add(desc);
	}
	
	/**
	 * Whether this is a request for the original document, as text; saved through
	 * Utility.parseBoolean and reloaded through Utility.booleanStr2String.
	 */
	private String applydecrypt;
	/**
	 * Writes the request and all of its children in parent-first order, because each child row
	 * stores the id that the session gave its parent on save.
	 */
	private void insertIntoDB() throws Exception
	{
		EntityLogApply entityLogApply = new EntityLogApply();
		entityLogApply.setTime(DocsafeUtility.string2Date(c_time));
		entityLogApply.setApplyid(DocsafeUtility.space2Null(c_applyid));
		entityLogApply.setStatus(DocsafeUtility.string2Integer(c_status));
		entityLogApply.setUserid(DocsafeUtility.space2Null(c_userid));
		entityLogApply.setType(DocsafeUtility.string2Integer(c_type));
		entityLogApply.setReason(DocsafeUtility.space2Null(c_reason));
		entityLogApply.setApproval_approvalname(DocsafeUtility.space2Null(c_approval.get("approvalname")));
		entityLogApply.setApproval_approvalid(DocsafeUtility.space2Null(c_approval.get("approvalid")));
		// A new request is saved with node index 0 here; notifyNodeUser then sets the curnode
		// column to 1 through SQL.
		entityLogApply.setCurnode(getCurrentNodeIndex());
		entityLogApply.setTotalnode(getTotalNodeNumber());
		entityLogApply.setValid(true);
		entityLogApply.setApplydecrypt( Utility.parseBoolean(applydecrypt) );//文档原文申请
		
		// The request must be saved before the loops below, since each child reads
		// entityLogApply.getId() for its applyid.
		session.save(entityLogApply);
		
		
		// Saves each node, then that node's users with the node's id, so the users in the table
		// follow the same grouping as the userls lists.
		for (Map map : c_node) {
			EntityLogApplyNode entity = new EntityLogApplyNode();
			entity.setNodename(DocsafeUtility.space2Null(map.get("nodename")));
			entity.setNodeid(DocsafeUtility.space2Null(map.get("nodeid")));
			entity.setNodeno(DocsafeUtility.string2Integer((String) map.get("nodeno")));
			entity.setUsernum(DocsafeUtility.string2Integer((String)map.get("usernum")));
			entity.setSelectuser( Utility.parseBoolean(DocsafeUtility.space2Null(map.get("selectuser"))) );
			entity.setRules(DocsafeUtility.string2Integer((String)map.get("rules")));
			entity.setTermapproval(Utility.parseBoolean((String)map.get("termapproval")));
			entity.setApprovaldecrypt(Utility.parseBoolean((String)map.get("approvaldecrypt")));
			entity.setApplyid(entityLogApply.getId());
			
			List<Map> c_node_user = (List<Map>)map.get("userls");
			// Throws NumberFormatException when usernum is missing or not a number, which ends the
			// whole save and makes processMessageByRule roll back.
			int userNum = Integer.parseInt((String)map.get("usernum"));
			int selectUserNum = 0;
			boolean isSelect = false;
			
			// Counts the users marked with isselectuser "1"; a null flag is skipped by the
			// Utility.isNull check.
			for (Map mapLs : c_node_user) {
				if (!Utility.isNull(mapLs.get("isselectuser")) && mapLs.get("isselectuser").equals("1"))
					selectUserNum++;
			}
			// The node counts as selecting only when at least usernum users are chosen; with
			// usernum 2 and chosen users A and B, isSelect is true, but with only A chosen it
			// stays false.
			if (selectUserNum > 0 && selectUserNum >= userNum)
				isSelect = true;
			
			entity.setIsselectuser(isSelect);
			session.save(entity);
			
			for (Map mapLs : c_node_user) {
				EntityLogApplyNodeUser entityLs = new EntityLogApplyNodeUser();
				entityLs.setUsername((String)mapLs.get("username"));
				entityLs.setUserid(DocsafeUtility.space2Null(mapLs.get("userid")));
				entityLs.setStatus(DocsafeUtility.string2Integer(mapLs.get("status")));
				entityLs.setApprovaltime(DocsafeUtility.string2Date(mapLs.get("approvaltime")));
				entityLs.setApprovalreason(DocsafeUtility.space2Null(mapLs.get("approvalreason")));
				entityLs.setIsselectuser(Utility.parseBoolean((String)mapLs.get("isselectuser")));
				entityLs.setTermapproval(Utility.parseBoolean((String)mapLs.get("termapproval")));
				// Links the user row to the node row just saved by using its generated id.
				entityLs.setNodeid(entity.getId());
				session.save(entityLs);
			}
		}
		
		for (Map map : c_filels) {
			EntityLogApplyFiles entity = new EntityLogApplyFiles();
			// File text fields go through null2Space, while node and request fields use
			// space2Null, so the two groups store empty values differently.
			entity.setOwnuserid(DocsafeUtility.null2Space(map.get("ownuserid")));
			entity.setModifyid(DocsafeUtility.null2Space(map.get("modifyid")));
			entity.setFilepath(DocsafeUtility.null2Space(map.get("filepath")));
			entity.setDense(DocsafeUtility.string2Integer(map.get("dense")));
			entity.setDoctype(DocsafeUtility.string2Integer(map.get("doctype")));
			entity.setHash(DocsafeUtility.null2Space(map.get("hash")));
			entity.setDocid(DocsafeUtility.null2Space(map.get("docid")));
			entity.setFilesize(DocsafeUtility.string2Integer(map.get("filesize")));
			entity.setModifytime(DocsafeUtility.string2Date(map.get("modifytime")));
			entity.setApplyid(entityLogApply.getId());
			session.save(entity);
		}
		
		//外发申请
		if (c_type.equals("1")) {
			// Type "1" is an outward request: it saves one outward row, then its auth entries
			// under it, then each entry's descriptions under that entry. A null c_type throws here
			// before either branch runs.
			EntityLogApplyOutward outward = new EntityLogApplyOutward();
			outward.setPrint(DocsafeUtility.string2Integer(c_outward.get("print")));
			outward.setOnlyread(DocsafeUtility.string2Integer(c_outward.get("onlyread")));
			outward.setUsecount(DocsafeUtility.string2Integer(c_outward.get("usecount")));
			outward.setUseminute(DocsafeUtility.string2Integer(c_outward.get("useminute")));
			outward.setDisplayperm(Utility.parseBoolean(c_outward.get("displayperm")));
			outward.setValiddateb(DocsafeUtility.string2Date(c_outward.get("validdateb")));
			outward.setValiddatee(DocsafeUtility.string2Date(c_outward.get("validdatee")));
			outward.setInternettime(DocsafeUtility.string2Integer(c_outward.get("internettime")));
			outward.setKeytype(DocsafeUtility.string2Integer(c_outward.get("keytype")));
			outward.setApplyid(entityLogApply.getId());
			session.save(outward);
			
			// The lstodmauth value is the c_outward_odmauth list, so this loop sees every auth
			// entry added to the object.
			List<Map> outwardodmauthls = (List<Map>)c_outward.get("lstodmauth");
			for (Map odmauthMap : outwardodmauthls) {
				EntityLogApplyOutwardOdmauth outwardodmauth = new EntityLogApplyOutwardOdmauth();
				outwardodmauth.setAuthtype(DocsafeUtility.string2Integer(odmauthMap.get("authtype")));
				outwardodmauth.setPsd(DocsafeUtility.space2Null(odmauthMap.get("psd")));
				outwardodmauth.setOutwardid(outward.getId());
				session.save(outwardodmauth);
				
				// Each entry's lstdesc list holds the descriptions queued before that entry was
				// added.
				List<String> descls = (List<String>)odmauthMap.get("lstdesc");
				for (String desc : descls) {
					EntityLogApplyOutwardOdmauthDesc outwardodmauthdesc = new EntityLogApplyOutwardOdmauthDesc();
					outwardodmauthdesc.setDescr(desc);
					outwardodmauthdesc.setOutwardodmauthid(outwardodmauth.getId());
					session.save(outwardodmauthdesc);
				}
			}
		}
		//离线申请
		else if (c_type.equals("3")) {
			// Type "3" is an offline request, saved as a single row; other types save no extra
			// row.
			EntityLogApplyOffline offline = new EntityLogApplyOffline();
			offline.setOfflinepermiss_enown(Utility.parseBoolean(c_offline.get("offlinepermiss_enown")));
			offline.setOfflinepermiss_enshare(Utility.parseBoolean(c_offline.get("offlinepermiss_enshare")));
			offline.setOfflinepermiss_enauth(Utility.parseBoolean(c_offline.get("offlinepermiss_enauth")));
			offline.setOfflinetime(DocsafeUtility.string2Integer(c_offline.get("offlinetime")));
			offline.setDate_begin(DocsafeUtility.string2Date(c_offline.get("date_begin")));
			offline.setDate_end(DocsafeUtility.string2Date(c_offline.get("date_end")));
			// Daily time bounds are stored as longs, while the date bounds become dates.
			offline.setTime_begin(DocsafeUtility.string2Long(c_offline.get("time_begin")));
			offline.setTime_end(DocsafeUtility.string2Long(c_offline.get("time_end")));
			offline.setApplyid(entityLogApply.getId());
			session.save(offline);
		}
	}
	
	/**
	 * Runs one message in a single transaction: a request with node index 0 is saved as new, and
	 * any other index is treated as an approver's decision for that node.
	 */
	public void processMessageByRule(String machineId, String userid) throws Exception{
		Transaction trx = null;
		
		// The transaction starts before the try block, so a failure in startTransaction propagates
		// with nothing to roll back.
		trx = HibernateDataSource.startTransaction();
		try {
			// The session is kept in a field so that insertIntoDB, updateApprovalMessage and the
			// notify methods all write inside this transaction.
			session = HibernateDataSource.getTransactionSession(trx);
			
			if (isApply()) {
				insertIntoDB();
				// Moves the new request to node 1 and notifies that node's approvers in the same
				// transaction as the insert.
				notifyNodeUser(1);//通知第一个节点
			} else {
				updateApprovalMessage(machineId, userid);
			}
			HibernateDataSource.commitTransaction(trx);
		} catch (Exception e) {
			// Any failure in saving, updating or notifying undoes the whole transaction, and the
			// exception is then passed on to the caller.
			HibernateDataSource.rollbackTransaction(trx);
			throw e;
		}
	}
	
	/**
	 * Instance form of the seven-day expiry, run in the session currently held by this object.
	 */
	private void checkValid()  
	{
		checkValid(session);
	}
	
	/**
	 * Marks every still-valid request whose time is earlier than seven days before now as invalid,
	 * within the caller's session.
	 */
	public static void checkValid(Session session)
	{
		// 7 days times 86,400,000 milliseconds per day gives 604,800,000 milliseconds.
		Date date = new Date(System.currentTimeMillis() - 604800000L);//7天
		List ls = session.createCriteria(EntityLogApply.class).add(Restrictions.lt("time", date)).add(Restrictions.eq("valid", true)).list();
		for (Iterator it = ls.iterator(); it.hasNext();) {
			EntityLogApply logApply = (EntityLogApply) it.next();
			logApply.setValid(false);
			session.update(logApply);
		}
	}
	
	/**
	 * Runs the expiry check in its own transaction; errors are printed, and the commit in finally
	 * is still attempted even after a failure.
	 */
	public static void setValid(){
		Transaction trx = null;
		trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			checkValid(session);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the node index from c_curnode: "0" gives 0, "2/3" gives 2 and "2" gives 2. Any other
	 * text that is not a number throws NumberFormatException.
	 */
	private int getCurrentNodeIndex(){
		if (c_curnode.equals("0")) 
			return 0;
		else if (c_curnode.indexOf("/") >= 0) 
			return Integer.parseInt(c_curnode.substring(0, c_curnode.indexOf("/")));
		else 
			return Integer.parseInt(c_curnode);
	}
	
	/**
	 * The total is the number of node maps held in memory, not a value read from the table.
	 */
	private int getTotalNodeNumber(){
		return c_node.size();
	}
	
	/**
	 * Records one approver's decision from the in-memory node maps and then checks the table to
	 * see whether the request is rejected, finished or moved to the next node.
	 */
	private void updateApprovalMessage(String machineId, String userid) throws Exception{
		String userId = null;
		// Without a userid, the approver is found by machine id through sm_computer and sm_user;
		// the first row is used, and an empty result throws IndexOutOfBoundsException.
		if (Utility.isNull(userid)) {
			List ls = session.createSQLQuery("select u.useruuid from sm_computer c, sm_user u where c.userid = u.id and c.jxjbh = :machineId").setParameter("machineId", machineId).list();
			userId = ls.get(0).toString();
		}else {
			userId = userid;
		}
		int currentNode = getCurrentNodeIndex();
		int totalNode = getTotalNodeNumber();
		
		// c_curnode must hold an index of 1 or more here, because an index of 0 gives position -1.
		Map map = c_node.get(currentNode - 1);
		String nodeId = (String)map.get("nodeid");
		// usernum is the number of approvals the node needs before the request can move on.
		int nodeNum = Integer.parseInt((String)map.get("usernum")); 
		List<Map> ls = (List<Map>)map.get("userls");
		for (Map childMap : ls) {
			// Only map entries for this approver are applied; the decision values come from the
			// message, for example those set by setCurrentNodeUserApprovalInfo.
			if (userId.equals((String)childMap.get("userid"))) {
				// Finds the stored row for this request, node and approver; when no row exists,
				// the entry is skipped.
				List id = session.createSQLQuery("select u.id from log_apply a, log_apply_node n,log_apply_node_user u " +
						"where a.id=n.applyid and n.id=u.nodeid  and a.applyid=:applyid and n.nodeid=:nodeid and u.userid=:userid")
						.setParameter("applyid", c_applyid).setParameter("nodeid", nodeId).setParameter("userid", userId).list();
				if (id.size() > 0) {
					String userTableId = id.get(0).toString();
					// Copies status, time, reason and final-approval flag from the message into
					// the approver's row.
					Query query = session.createQuery("update EntityLogApplyNodeUser set status = :status, approvaltime = :approvaltime, approvalreason = :approvalreason, termapproval = :termapproval  where id =:id");
					query.setParameter("status", DocsafeUtility.string2Integer(childMap.get("status")));
					query.setParameter("approvaltime", DocsafeUtility.string2Date(childMap.get("approvaltime")));
					query.setParameter("approvalreason", DocsafeUtility.null2Space(childMap.get("approvalreason")));
					query.setParameter("termapproval", Utility.parseBoolean(childMap.get("termapproval")));
					
					query.setParameter("id", DocsafeUtility.string2Long(userTableId));
					
					query.executeUpdate();
				
					// Only a request whose stored status is "1" (in progress, per the comment
					// below) is changed further; the approver's row is updated in either case.
					List applyStatus = session.createSQLQuery( "select status from log_apply where applyid=:applyid").setParameter("applyid", c_applyid).list();
					String status = applyStatus.get(0).toString();
					//申请中
					if(!status.equals("1"))
						return;

					//拒绝
					if (childMap.get("status").equals("3")) {
						// A status of "3" (reject) from any approver ends the request at once with
						// status 3, no matter how many others have approved.
						endApply("3");
						return;
					}
					
					// Counts the approvers of this node whose stored status is 2, which includes
					// the row just updated.
					List pass = session.createSQLQuery( "select  count(u.id) from log_apply a, log_apply_node n,log_apply_node_user u " +
							"where a.id=n.applyid and n.id=u.nodeid  and a.applyid=:applyid and n.nodeid=:nodeid and u.status = 2")
							.setParameter("applyid", c_applyid).setParameter("nodeid", nodeId).list();
					int count = Integer.valueOf(pass.get(0).toString());
					//审批人数达到节点要求人数
					if (count >= nodeNum) {
						// Example: with usernum 2 at node 1 of 3, a second approval makes the
						// count 2. The check below then decides between finishing early and
						// notifying node 2. At the last node, the request simply ends with status
						// 2.
						if (currentNode < totalNode) {
							// Counts the approvals at this node that also carry the final-approval
							// flag.
							List termapproval = session.createSQLQuery( "select  count(u.id) from log_apply a, log_apply_node n,log_apply_node_user u " +
							"where a.id=n.applyid and n.id=u.nodeid  and a.applyid=:applyid and n.nodeid=:nodeid and u.status = 2 and u.termapproval = 1")
							.setParameter("applyid", c_applyid).setParameter("nodeid", nodeId).list();
							int termcount = Integer.valueOf(termapproval.get(0).toString());
							// When enough approvers gave final approval, the request ends with
							// status 2 before the later nodes are reached, and this node's
							// approvers are notified.
							if(termcount >= nodeNum){//终审同意
								endApply("2");
								setUserNotify(currentNode);
								return;
							}
							
							// Moves to the next node; notifyNodeUser also rewrites c_curnode, so
							// getCurrentNodeIndex returns the new index after this call.
							notifyNodeUser(currentNode + 1);
						}else {
							endApply("2");
						}
					}
				}else {
					continue;
				}
			}
		}
	}
	
	/**
	 * Writes the final status into log_apply, then notifies the current node's approvers and the
	 * requester whose id is in c_userid.
	 */
	private void endApply(String status) throws Exception{
		session.createSQLQuery("update log_apply set status=" + status + " where applyid=:applyid").setParameter("applyid", c_applyid).executeUpdate();
		setUserNotify(getCurrentNodeIndex());
		setUserResult(c_userid);
	}
	
	/**
	 * Sets the node index in both the object and the table, then notifies the previous node's
	 * approvers (from node 2 on) and this node's approvers.
	 */
	private void notifyNodeUser(int currentNodeIndex){
		// Rewrites c_curnode in the "n/total" form, for example "2/3", so that later calls in this
		// transaction see the new node.
		c_curnode = currentNodeIndex + "/" + getTotalNodeNumber();
		session.createSQLQuery("update log_apply set curnode=" + currentNodeIndex + " where applyid=:applyid").setParameter("applyid", c_applyid).executeUpdate();
		if (currentNodeIndex > 1) {
			setUserNotify(currentNodeIndex - 1);
		}
		setUserNotify(currentNodeIndex);
	}
	
	/**
	 * Notifies the approvers of one 1-based node. When enough approvers are chosen, only the
	 * chosen ones are notified; otherwise all of them are.
	 */
	private void setUserNotify(int currentNodeIndex){
		Map map = c_node.get(currentNodeIndex - 1);
		List<Map> ls = (List<Map>)map.get("userls");
		
		// Example: with usernum 2 and users A(1), B(1), C(0), two are chosen, so only A and B are
		// notified; with only A chosen, all three are.
		int selectNum = Integer.parseInt((String)map.get("usernum"));
		int selectUserNum = 0;
		boolean isSelect = false;
		
		for (Map child : ls) {
			// Calls equals on isselectuser directly, so each user map here must have that key set.
			if (child.get("isselectuser").equals("1"))
				selectUserNum++;
		}
		if (selectUserNum > 0 && selectUserNum >= selectNum)
			isSelect = true;
		
		for (Map childMap : ls) {
			String userId = (String)childMap.get("userid");
			if (isSelect) {
				if (childMap.get("isselectuser").equals("1"))
					setUserNotify(userId);
			}
			else
				setUserNotify(userId);
		}
	}
	
	/**
	 * Passes the approver's id and the current session to PolicyVer.reSetApprovalmessageVer, so
	 * the change is part of this transaction.
	 */
	private void setUserNotify(String userUUId){
		PolicyVer.getInstance().reSetApprovalmessageVer(userUUId,session);
	}
	
	/**
	 * Passes the requester's id and the current session to PolicyVer.reSetApplyresultmessageVer
	 * when a request ends.
	 */
	private void setUserResult(String userUUId){
		PolicyVer.getInstance().reSetApplyresultmessageVer(userUUId,session);
	}
	
	/**
	 * A message is a new request only when its node index parses to 0.
	 */
	private boolean isApply(){
		if (getCurrentNodeIndex() == 0)
			return true;
		return false;
	}
	
	/**
	 * Fills in an approver's decision before processMessageByRule is called. The index is set to
	 * "curnode/total", which is 1 or more for a valid node, so processMessageByRule then takes the
	 * update path.
	 */
	public boolean setCurrentNodeUserApprovalInfo(int curnode, String userid, String status, String approvalreason){
		c_curnode = curnode + "/" + getTotalNodeNumber();
		Map map = c_node.get(curnode - 1);
		List<Map> ls = (List<Map>)map.get("userls");
		
		for (Map childMap : ls) {
			// Only the first entry for this user whose status is still "1" is changed, so a
			// decision cannot overwrite one that was already made.
			if (childMap.get("status").equals("1") && userid.equals((String)childMap.get("userid"))){
				childMap.put("status", status);
				// The approval time is the current epoch milliseconds as text, the same form that
				// getApplyLog produces from stored dates.
				childMap.put("approvaltime", System.currentTimeMillis() + "");
				childMap.put("approvalreason", approvalreason);
				return true;
			}
		}
		// Returns false when this user has no pending entry at that node, and in that case nothing
		// is changed.
		return false;
	}
	
	/**
	 * Rebuilds a request from its tables by calling the setters in the order they require. It
	 * returns an object with empty fields when no row has this id, and null when reading fails.
	 */
	public static T_R_APPLY getApplyLog(long id){
		
		T_R_APPLY t_r_apply = new T_R_APPLY();
		Transaction trx = null;
		trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			List applyls = session.createCriteria(EntityLogApply.class).add(Restrictions.eq("id", id)).list();
			// Exactly one matching row is required; with no row, the returned object keeps its
			// empty fields, and c_curnode stays null.
			if (applyls.size() == 1) {
				EntityLogApply entity = (EntityLogApply) applyls.get(0);
				t_r_apply.setC_time(entity.getTime().getTime() + "");
				t_r_apply.setC_applyid(entity.getApplyid());
				t_r_apply.setC_status(entity.getStatus() + "");
				// Adding "" turns a null userid into the text "null".
				t_r_apply.setC_userid(entity.getUserid() + "");
				t_r_apply.setC_type(entity.getType() + "");
				t_r_apply.setC_reason(entity.getReason());
				t_r_apply.setC_approval(entity.getApproval_approvalname(), entity.getApproval_approvalid());
				
				// Gives c_curnode the "current/total" form from the two stored columns, for
				// example "1/3".
				t_r_apply.setC_curnode(entity.getCurnode() + "/" + entity.getTotalnode());
				//文档原文申请
				t_r_apply.setApplydecrypt(Utility.booleanStr2String(entity.isApplydecrypt()));
				
				// Node rows are read in the order that the query returns them, and that order
				// becomes the node numbering in c_node.
				List nodels = session.createCriteria(EntityLogApplyNode.class).add(Restrictions.eq("applyid", entity.getId())).list();
				for (Object object : nodels) {
					EntityLogApplyNode entityNode = (EntityLogApplyNode) object;
					
					List nodeUserls = session.createCriteria(EntityLogApplyNodeUser.class).add(Restrictions.eq("nodeid", entityNode.getId())).list();
					for (Object object2 : nodeUserls) {
						EntityLogApplyNodeUser entityNodeUser = (EntityLogApplyNodeUser) object2;
						// Each node's users are queued before setC_node is called below, so that
						// the node takes them as its userls. A null approval time becomes "0".
						t_r_apply.setC_node_user(entityNodeUser.getUsername(), 
												entityNodeUser.getUserid() + "",
												entityNodeUser.getStatus() + "",
												entityNodeUser.getApprovaltime() == null ? "0" : entityNodeUser.getApprovaltime().getTime() + "",
												entityNodeUser.getApprovalreason(),
												Utility.boolean2String(entityNodeUser.isIsselectuser()),
												Utility.boolean2String(entityNodeUser.isTermapproval()));
					}
					
					t_r_apply.setC_node(entityNode.getNodename(), 
										entityNode.getNodeid(), 
										entityNode.getNodeno() + "",
										entityNode.getUsernum() + "",
										Utility.boolean2String(entityNode.isSelectuser()),
										entityNode.getRules() + "",
										Utility.boolean2String(entityNode.isTermapproval()),
										Utility.boolean2String(entityNode.isApprovaldecrypt()));
				}
				// Restores the document list; a null modify time becomes "0".
				List fileLs = session.createCriteria(EntityLogApplyFiles.class).add(Restrictions.eq("applyid", entity.getId())).list();
				for (Object object : fileLs) {
					EntityLogApplyFiles entityNode = (EntityLogApplyFiles) object;
					t_r_apply.setC_filels(entityNode.getOwnuserid(), 
											entityNode.getModifyid(), 
											entityNode.getFilepath(), 
											entityNode.getDense() + "",
											entityNode.getDoctype() + "",
											entityNode.getHash(),
											entityNode.getDocid(),
											entityNode.getFilesize() + "",
											entityNode.getModifytime() == null ? "0" : entityNode.getModifytime().getTime() + "");
				}
				
				// Type 1 restores outward settings in the order the setters need: descriptions,
				// then their auth entry, then the outward values.
				if (entity.getType() == 1) {
					List outwardls = session.createCriteria(EntityLogApplyOutward.class).add(Restrictions.eq("applyid", entity.getId())).list();
					if (outwardls.size() == 1) {
						EntityLogApplyOutward outward = (EntityLogApplyOutward) outwardls.get(0);

						List outwardodmauthls = session.createCriteria(EntityLogApplyOutwardOdmauth.class).add(Restrictions.eq("outwardid", outward.getId())).list();
						for (Object object : outwardodmauthls) {
							EntityLogApplyOutwardOdmauth outwardodmauth = (EntityLogApplyOutwardOdmauth) object;
							List outwardodmauthdescls = session.createCriteria(EntityLogApplyOutwardOdmauthDesc.class).add(Restrictions.eq("outwardodmauthid", outwardodmauth.getId())).list();
							for (Object object2 : outwardodmauthdescls) {
								EntityLogApplyOutwardOdmauthDesc outwardodmauthdesc = (EntityLogApplyOutwardOdmauthDesc) object2;
								t_r_apply.setC_outward_odmauth_desc( outwardodmauthdesc.getDescr());
							}
							
							// Called after that entry's descriptions have been queued, so the
							// entry takes them as its lstdesc.
							t_r_apply.setC_outward_odmauth(outwardodmauth.getAuthtype() + "", Utility.toString(outwardodmauth.getPsd()));
						}
						
						t_r_apply.setC_outward(outward.getPrint() + "", 
												outward.getOnlyread() + "", 
												outward.getUsecount() + "",
												outward.getUseminute() + "",
												Utility.boolean2String(outward.isDisplayperm()),
												outward.getValiddateb() == null ? "0" :  outward.getValiddateb().getTime() + "",
												outward.getValiddatee() == null ? "0" : outward.getValiddatee().getTime() + "",
												outward.getInternettime() + "",
												outward.getKeytype() + ""
												);
					}
				}
				else if (entity.getType() == 2) {
					
				}
				else if (entity.getType() == 3) {
					
					// Type 3 restores the single offline row, and null dates become "0"; type 2
					// restores nothing beyond the shared fields.
					List offlinels = session.createCriteria(EntityLogApplyOffline.class).add(Restrictions.eq("applyid", entity.getId())).list();
					if (offlinels.size() == 1) {
						EntityLogApplyOffline offline = (EntityLogApplyOffline) offlinels.get(0);
						
						t_r_apply.setC_offline(Utility.boolean2String(offline.isOfflinepermiss_enown()),
												Utility.boolean2String(offline.isOfflinepermiss_enshare()),
												Utility.boolean2String(offline.isOfflinepermiss_enauth()),
												offline.getOfflinetime() + "",
												offline.getDate_begin() == null ? "0" : offline.getDate_begin().getTime() + "",
												offline.getDate_end() == null ? "0" : offline.getDate_end().getTime() + "",
												offline.getTime_begin() + "",
												offline.getTime_end() + "");
						
					}
				}
			}
		} catch (Exception e) {
			// A read failure is logged and null is returned, which getApplyXMl passes on; the
			// finally block still commits.
			log.error(e);
			return null;
		}
		finally{
			try {
				// The commit runs on every path, including after an exception, because this method
				// only reads.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return t_r_apply;
	}
	
	/**
	 * Returns null when getApplyLog returns null, and otherwise the XML of the rebuilt request.
	 */
	public static String getApplyXMl(long id){
		T_R_APPLY t_r_apply = T_R_APPLY.getApplyLog(id);
		if (t_r_apply == null) {
			return null;
		}
		return t_r_apply.toXml();
	}
	
	/**
	 * Writes every section of the request as indented XML, including the offline and outward
	 * sections for any type. Those sections are filled from whatever the maps hold, and null2Space
	 * is applied to each value.
	 */
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<t_r_apply>\n");
		sb.append("	<c_applyid>" + c_applyid + "</c_applyid>\n");
		sb.append("	<c_time>" + c_time + "</c_time>\n");
		sb.append("	<c_status>" + c_status + "</c_status>\n");
		sb.append("	<c_userid>" + c_userid + "</c_userid>\n");
		sb.append("	<c_type>" + c_type + "</c_type>\n");
		// Only c_reason and each approvalreason go through DocsafeUtility.escapeXml; all other
		// values are written as they are.
		sb.append("	<c_reason>" + DocsafeUtility.escapeXml(c_reason) + "</c_reason>\n");
		sb.append("	<c_approval>\n");
		sb.append("		<approvalname>" + DocsafeUtility.null2Space(c_approval.get("approvalname")) + "</approvalname>\n");
		sb.append("		<approvalid>" + DocsafeUtility.null2Space(c_approval.get("approvalid")) + "</approvalid>\n");
		sb.append("	</c_approval>\n");
		// The top-level fields are written without null2Space, so a null value appears as the text
		// "null".
		sb.append("	<c_curnode>" + c_curnode + "</c_curnode>\n");
		
		//文档原文申请
		sb.append("	<applydecrypt>" + applydecrypt + "</applydecrypt>\n");
		
		// Nodes are written with their users nested inside them, in the same grouping that
		// setC_node builds.
		sb.append("	<c_nodels>\n");
		for (Map node : c_node) {
			sb.append("		<ls>\n");
			sb.append("			<nodename>" + DocsafeUtility.null2Space(node.get("nodename")) + "</nodename>\n");
			sb.append("			<nodeid>" + DocsafeUtility.null2Space(node.get("nodeid")) + "</nodeid>\n");
			sb.append("			<nodeno>" + DocsafeUtility.null2Space(node.get("nodeno")) + "</nodeno>\n");
			sb.append("			<userls>\n");
			for (Map user : (List<Map>)node.get("userls")) {
				
				sb.append("				<ls>\n");
				sb.append("					<username>" + DocsafeUtility.null2Space(user.get("username")) + "</username>\n");
				sb.append("					<userid>" + DocsafeUtility.null2Space(user.get("userid")) + "</userid>\n");
				sb.append("					<status>" + DocsafeUtility.null2Space(user.get("status")) + "</status>\n");
				sb.append("					<approvaltime>" + DocsafeUtility.null2Space(user.get("approvaltime")) + "</approvaltime>\n");
				sb.append("					<approvalreason>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(user.get("approvalreason"))) + "</approvalreason>\n");
				sb.append("					<isselectuser>" + DocsafeUtility.null2Space(user.get("isselectuser")) + "</isselectuser>\n");
				sb.append("					<termapproval>" + DocsafeUtility.null2Space(user.get("termapproval")) + "</termapproval>\n");
				sb.append("				</ls>\n");
			}
			sb.append("			</userls>\n");
			sb.append("			<usernum>" + DocsafeUtility.null2Space(node.get("usernum")) + "</usernum>\n");
			sb.append("			<selectuser>" + DocsafeUtility.null2Space(node.get("selectuser")) + "</selectuser>\n");
			sb.append("			<rules>" + DocsafeUtility.null2Space(node.get("rules")) + "</rules>\n");
			sb.append("			<termapproval>" + DocsafeUtility.null2Space(node.get("termapproval")) + "</termapproval>\n");
			sb.append("			<approvaldecrypt>" + DocsafeUtility.null2Space(node.get("approvaldecrypt")) + "</approvaldecrypt>\n");
			sb.append("		</ls>\n");
		}
		sb.append("	</c_nodels>\n");
		
		sb.append("	<c_filels>\n");
		for (Map files : c_filels) {
			
			sb.append("		<ls>\n");
			sb.append("			<ownuserid>" + DocsafeUtility.null2Space(files.get("ownuserid")) + "</ownuserid>\n");
			sb.append("			<modifyid>" + DocsafeUtility.null2Space(files.get("modifyid")) + "</modifyid>\n");
			sb.append("			<filepath>" + DocsafeUtility.null2Space(files.get("filepath")) + "</filepath>\n");
			sb.append("			<dense>" + DocsafeUtility.null2Space(files.get("dense")) + "</dense>\n");
			sb.append("			<doctype>" + DocsafeUtility.null2Space(files.get("doctype")) + "</doctype>\n");
			sb.append("			<hash>" + DocsafeUtility.null2Space(files.get("hash")) + "</hash>\n");
			sb.append("			<docid>" + DocsafeUtility.null2Space(files.get("docid")) + "</docid>\n");
			sb.append("			<filesize>" + DocsafeUtility.null2Space(files.get("filesize")) + "</filesize>\n");
			sb.append("			<modifytime>" + DocsafeUtility.null2Space(files.get("modifytime")) + "</modifytime>\n");
			sb.append("		</ls>\n");
		}
		sb.append("	</c_filels>\n");
		
		sb.append("	<c_offline>\n");
		sb.append("		<offlinepermiss>\n");
		sb.append("			<enown>" + DocsafeUtility.null2Space(c_offline.get("offlinepermiss_enown")) + "</enown>\n");
		sb.append("			<enshare>" + DocsafeUtility.null2Space(c_offline.get("offlinepermiss_enshare")) + "</enshare>\n");
		sb.append("			<enauth>" + DocsafeUtility.null2Space(c_offline.get("offlinepermiss_enauth")) + "</enauth>\n");
		sb.append("		</offlinepermiss>\n");
		sb.append("		<offlinetime>" + DocsafeUtility.null2Space(c_offline.get("offlinetime")) + "</offlinetime>\n");
		sb.append("		<date>\n");
		sb.append("			<begin>" + DocsafeUtility.null2Space(c_offline.get("date_begin")) + "</begin>\n");
		sb.append("			<end>" + DocsafeUtility.null2Space(c_offline.get("date_end")) + "</end>\n");
		sb.append("		</date>\n");
		sb.append("		<time>\n");
		sb.append("			<begin>" + DocsafeUtility.null2Space(c_offline.get("time_begin")) + "</begin>\n");
		sb.append("			<end>" + DocsafeUtility.null2Space(c_offline.get("time_end")) + "</end>\n");
		sb.append("		</time>\n");
		sb.append("	</c_offline>\n");
		
		sb.append("	<c_outward>\n");
		sb.append("		<print>" + DocsafeUtility.null2Space(c_outward.get("print")) + "</print>\n");
		sb.append("		<onlyread>" + DocsafeUtility.null2Space(c_outward.get("onlyread")) + "</onlyread>\n");
		sb.append("		<usecount>" + DocsafeUtility.null2Space(c_outward.get("usecount")) + "</usecount>\n");
		sb.append("		<useminute>" + DocsafeUtility.null2Space(c_outward.get("useminute")) + "</useminute>\n");
		sb.append("		<displayperm>" + DocsafeUtility.null2Space(c_outward.get("displayperm")) + "</displayperm>\n");
		sb.append("		<validdateb>" + DocsafeUtility.null2Space(c_outward.get("validdateb")) + "</validdateb>\n");
		sb.append("		<validdatee>" + DocsafeUtility.null2Space(c_outward.get("validdatee")) + "</validdatee>\n");
		sb.append("		<internettime>" + DocsafeUtility.null2Space(c_outward.get("internettime")) + "</internettime>\n");
		sb.append("		<keytype>" + DocsafeUtility.null2Space(c_outward.get("keytype")) + "</keytype>\n");
		sb.append("		<lstodmauth>\n");
		// The lstodmauth key exists only after setC_outward has been called, so a request without
		// outward settings produces an empty lstodmauth element.
		if (c_outward.get("lstodmauth") != null)
		for (Map lstodmauth : (List<Map>)c_outward.get("lstodmauth")) {
			sb.append("			<ls>\n");
			sb.append("				<authtype>" + DocsafeUtility.null2Space(lstodmauth.get("authtype")) + "</authtype>\n");
			sb.append("				<psd>" + DocsafeUtility.null2Space(lstodmauth.get("psd")) + "</psd>\n");
			sb.append("				<lstdesc>\n");
			
			// An entry without a description list produces an empty lstdesc element.
			if (lstodmauth.get("lstdesc") != null)
				for (String lstdesc : 	(List<String>)lstodmauth.get("lstdesc")) {
					sb.append("					<ls>\n");
					sb.append("						<desc>" + DocsafeUtility.null2Space(lstdesc) + "</desc>\n");
					sb.append("					</ls>\n");
				}
			sb.append("				</lstdesc>\n");
			sb.append("			</ls>\n");
		}
		sb.append("		</lstodmauth>\n");
		sb.append("	</c_outward>\n");
		sb.append("</t_r_apply>");
		 
		return new String(sb);
	}

	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getC_applyid() {
		return c_applyid;
	}
	public void setC_applyid(String c_applyid) {
		this.c_applyid = c_applyid;
	}
	public String getC_status() {
		return c_status;
	}
	public void setC_status(String c_status) {
		this.c_status = c_status;
	}
	public String getC_userid() {
		return c_userid;
	}
	public void setC_userid(String c_userid) {
		this.c_userid = c_userid;
	}
	public String getC_type() {
		return c_type;
	}
	public void setC_type(String c_type) {
		this.c_type = c_type;
	}
	public String getC_reason() {
		return c_reason;
	}
	public void setC_reason(String c_reason) {
		this.c_reason = c_reason;
	}
	public String getC_curnode() {
		return c_curnode;
	}
	/**
	 * Takes the "0", "n" or "n/total" form that getCurrentNodeIndex parses.
	 */
	public void setC_curnode(String c_curnode) {
		this.c_curnode = c_curnode;
	}

	public String getApplydecrypt() {
		return applydecrypt;
	}

	public void setApplydecrypt(String applydecrypt) {
		this.applydecrypt = applydecrypt;
	}
}
