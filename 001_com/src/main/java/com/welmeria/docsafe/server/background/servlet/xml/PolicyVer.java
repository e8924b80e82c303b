/*
 * Singleton cache of policy version stamps that clients compare to decide which policy files to
 * fetch again. initXml loads the global stamps from EntityPolicyVer row 1 and the per-machine
 * stamps into static maps, then calls resetXml to prebuild five XML fragments that leave gaps for
 * the per-machine values. getXml fills those gaps for one machine and appends the temp-command
 * version from SetupIniTempCommand. The reSet* methods change a stamp, rebuild the fragments,
 * clear the matching SetupIni* cache and persist the change. getXml, initXml and resetXml
 * synchronize on the singleton, and the map writes in the reSet* helpers lock the same instance.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityPolicyVer;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class PolicyVer {

  private static Logger log = Logger.getLogger(PolicyVer.class);
  
  /**
   * Global stamps read from EntityPolicyVer. Each is replaced by a System.currentTimeMillis()
   * string when its reSet* method runs, and is passed through null2Space before it goes into the
   * XML.
   */
  String mainVer;
  String verVer;
  String depVer;
  String authorizeaVer;
  String mailVer;
  String approvalVer;
  String processVer;
  String multiuserVer;
  
  // 申请机文件使用时效性申请消息版本
  private final static Map<String, String> applyresultmessageMap = new HashMap<String, String>();
  // 申批机文件使用时效性审批消息版本
  private final static Map<String, String> approvalmessageMap = new HashMap<String, String>();
  /**
   * Maps a machine number to its all-encrypt strategy version as a string. getXml writes "0" when
   * the entry is missing or empty.
   */
  private final static Map<String, String> allencryptMap = new HashMap<String, String>();
  
  /**
   * Fragments that getXml joins in order: the apply-result version goes after xml1, the
   * approval-message version after xml2, the all-encrypt version after xml3 and the temp-command
   * version after xml4.
   */
  String xml1;
  String xml2;
  String xml3;
  String xml4;
  String xml5;
  
  /**
   * Created eagerly when the class loads. Callers share this one instance through getInstance.
   */
  private static PolicyVer policyVer = new PolicyVer();
  
  public static PolicyVer getInstance() {
  	return policyVer;
  }
  
  public synchronized String getXml(String machineid) {
  	// initXml always finishes by calling resetXml, even when it fails, so this lazy load only runs
  	// while some fragment is still null.
  	if ((xml1 == null) || (xml2 == null) || (xml3 == null) || (xml4 == null) || (xml5 == null)) {
  		initXml();
  	}
  	
  	// For a machine with no map entries, both message slots go through null2Space and the
  	// all-encrypt slot becomes "0".
  	return xml1 + DocsafeUtility.null2Space(applyresultmessageMap.get(machineid)) + xml2
  		+ DocsafeUtility.null2Space(approvalmessageMap.get(machineid)) + xml3
  		+ (Utility.isNull(allencryptMap.get(machineid)) ? ("0") : allencryptMap.get(machineid)) + xml4
  		+ SetupIniTempCommand.getCommandVer(machineid) + xml5;
  }
  
  public synchronized void initXml() {
    Transaction trx = HibernateDataSource.startTransaction();
    Session session = HibernateDataSource.getTransactionSession(trx);
    try {
      // Row 1 holds the global stamps. Hibernate's load returns a proxy, so a missing row only
      // fails when the first getter is called, and that is handled by the catch below.
      EntityPolicyVer entity = (EntityPolicyVer) session.load(EntityPolicyVer.class, 1L);
      this.mainVer = entity.getMainVer();
      this.verVer = entity.getVerVer();
      this.depVer = entity.getDepVer();
      this.authorizeaVer = entity.getAuthorizeaVer();
      this.mailVer = entity.getMailVer();
      this.approvalVer = entity.getApprovalVer();
      this.processVer = entity.getProcessVer();
      this.multiuserVer = entity.getMultiuserVer();
      
      // 初始化申请机文件使用时效性处理
  		List machineList = session.createSQLQuery("select c.jxjbh, u.applyresultmessageVer, u.approvalmessageVer "
  				+ "from sm_computer c, sm_user u "
  				+ "where c.userid=u.id").list();
  		
  		// The maps are cleared before refilling so that machines no longer returned do not keep
  		// old stamps.
  		applyresultmessageMap.clear();
  		approvalmessageMap.clear();
  		
  		for (Iterator iterator = machineList.iterator(); iterator.hasNext();) {
  			Object obj = iterator.next();
  			applyresultmessageMap.put((String)((Object[])obj)[0], (String)((Object[])obj)[1]);
  			approvalmessageMap.put((String)((Object[])obj)[0], (String)((Object[])obj)[2]);
  		}
  		
			// 初始化全盘加密
  		List allEncryptVerList = session.createSQLQuery("select u.JXJBH, case when s.ver is null then 0 else s.ver end ver from usercomputer u left join sm_strategyallencrypt s on u.uid = s.userid").list();
  		
  		// The query above uses a left join, so every usercomputer row appears, and a machine with
  		// no all-encrypt strategy gets version 0.
  		allencryptMap.clear();
  		
  		for (Iterator iterator = allEncryptVerList.iterator(); iterator.hasNext();) {
  			Object obj = iterator.next();
  			// toString is used because the CASE column may come back as a numeric type. For
  			// example, 0 is stored as "0".
  			allencryptMap.put((String)((Object[])obj)[0], ((Object[])obj)[1].toString());
  		}
  		
  		// 初始化XML字符串
  		this.resetXml();
    } catch (Exception e) {
      e.printStackTrace();
      // The fragments are still built from whatever fields were set before the failure. That
      // leaves them non-null, so getXml does not try the load again.
      this.resetXml();
    } finally {
      try {
        // The commit runs on both the success and failure paths. A commit error is only printed.
        HibernateDataSource.commitTransaction(trx);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  
  public synchronized void resetXml() {
    // Only the global stamps are baked into the fragments here, so this must run again after any
    // global stamp changes. Per-machine values stay outside as gaps.
    xml1 = "<t_policy_ver>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>main</na>\n" +
    				"\t\t<ver>" + DocsafeUtility.null2Space(mainVer) +  "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>ver</na>\n" +
    				"\t\t<ver>"+ DocsafeUtility.null2Space(verVer) + "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>dep</na>\n" +
    				"\t\t<ver>" + DocsafeUtility.null2Space(depVer) + "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>authorizea</na>\n" +
    				"\t\t<ver>" + DocsafeUtility.null2Space(authorizeaVer) + "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>mail</na>\n" +
    				"\t\t<ver>" + DocsafeUtility.null2Space(mailVer) + "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>approval</na>\n" +
    				"\t\t<ver>" + DocsafeUtility.null2Space(approvalVer) + "</ver>\n" +
    				"\t</ls>\n" +
    				"\t<ls>\n" +
    				"\t\t<na>applyresultmessage</na>\n" +
    				"\t\t<ver>";
    xml2 = "</ver>\n" +
    			 "\t</ls>\n" +
    			 "\t<ls>\n" +
    			 "\t\t<na>approvalmessage</na>\n" +
    			 "\t\t<ver>";

    xml3 = "</ver>\n" +
    			 "\t</ls>\n" +
    			 "\t<ls>\n" +
    			 "\t\t<na>process</na>\n" +
    			 "\t\t<ver>" + DocsafeUtility.null2Space(processVer) + "</ver>\n" +
    			 "\t</ls>\n"
					 +"\t<ls>\n"
					 +"\t\t<na>allencrypt</na>\n"
					 +"\t\t<ver>";
	  xml4 = "</ver>\n" +
    			 "\t</ls>\n" +
    			 "\t<ls>\n" +
    			 "\t\t<na>tempcommand</na>\n" +
    			 "\t\t<ver>";
	  // multiuserVer is the last entry and is not per-machine, so it is baked into the closing
	  // fragment.
	  xml5 = "</ver>\n" +
    			 "\t</ls>\n" +
    			 "\t<ls>\n" +
    			 "\t\t<na>multiuserVer</na>\n" +
    			 "\t\t<ver>" + DocsafeUtility.null2Space(multiuserVer) + "</ver>\n" +
    			 "\t</ls>\n"
    			 + "</t_policy_ver>";
  }
  
  /**
   * Every global reSet* method follows this order: new timestamp, rebuild the fragments, drop the
   * related SetupIni cache, then save to the database in a separate transaction.
   */
  public void reSetMainVer() {
    mainVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniMain.reset();
    updatePolicyVer("mainVer", mainVer);
  }

  public void reSetVerVer() {
    verVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniVer.reset();
    updatePolicyVer("verVer", verVer);
  }

  public void reSetDepVer() {
    depVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniDept.reset();
    updatePolicyVer("depVer", depVer);
  }

  public void reSetAuthorizeaVer() {
    authorizeaVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniAuthorizea.reset();
    updatePolicyVer("authorizeaVer", authorizeaVer);
  }

  public void reSetMailVer() {
    mailVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniMail.reset();
    updatePolicyVer("mailVer", mailVer);
  }

  public void reSetApprovalVer() {
    approvalVer = String.valueOf(System.currentTimeMillis());
    resetXml();
    SetupIniApproval.reset();
    updatePolicyVer("approvalVer", approvalVer);
  }
  
  /**
   * The map entry and the user row are written only when the user UUID resolves to a machine. The
   * caller's session carries the user update.
   */
  public void reSetApplyresultmessageVer(String useruuid, Session session) {
  	String lastVer = String.valueOf(System.currentTimeMillis());
  	String machineid = getJxjbhByUserUUID(useruuid, session);
  	if (!Utility.isNull(machineid)) {
  		synchronized (this) { applyresultmessageMap.put(machineid, lastVer); }
    	updateUser(useruuid, "applyresultmessage", lastVer, session);
  	}
  }
  
  /**
   * Same as the apply-result variant but for the approval-message stamp. The map write uses the
   * machine number returned by the lookup.
   */
  public void reSetApprovalmessageVer(String useruuid, Session session) {
  	String lastVer = String.valueOf(System.currentTimeMillis());
  	String machineid = getJxjbhByUserUUID(useruuid, session);
    synchronized (this) { approvalmessageMap.put(machineid, lastVer); }
    updateUser(useruuid, "approvalmessage", lastVer, session);
  }

  public void reSetProcessVer() {
    processVer = String.valueOf(System.currentTimeMillis());
    resetXml();
  	SetupIniProcess.reset();
    updatePolicyVer("processVer", processVer);
  }
  
  /**
   * The caller supplies the version. Only the in-memory map changes here, and nothing is persisted
   * or rebuilt.
   */
  public void reSetAllEncryptVer(String userid, long ver, Session session) {
  	String machineid = getJxjbhByUserid(userid, session);
  	if (!Utility.isNull(machineid)) {
  		synchronized (this) { allencryptMap.put(machineid, String.valueOf(ver)); }
  	}
  }
  
  /**
   * There is no SetupIni cache linked to this stamp, so only the fragments and the database row
   * are updated.
   */
  public void reSetMultiuserVer() {
  	multiuserVer = String.valueOf(System.currentTimeMillis());
  	resetXml();
    updatePolicyVer("multiuserVer", multiuserVer);
  }

  /**
   * Opens its own transaction, separate from any caller's. An unrecognised type still updates the
   * entity without changes. Errors are logged, and the commit is always attempted.
   */
  private void updatePolicyVer(String type, String lastVer) {
    Transaction trx = HibernateDataSource.startTransaction();
    Session session = HibernateDataSource.getTransactionSession(trx);
    try {
      EntityPolicyVer entity = (EntityPolicyVer) session.load(EntityPolicyVer.class, 1L);
      if (type.equals("mainVer")) {
        entity.setMainVer(lastVer);
      } else if (type.equals("verVer")) {
        entity.setVerVer(lastVer);
      } else if (type.equals("depVer")) {
        entity.setDepVer(lastVer);
      } else if (type.equals("authorizeaVer")) {
        entity.setAuthorizeaVer(lastVer);
      } else if (type.equals("mailVer")) {
        entity.setMailVer(lastVer);
      } else if (type.equals("approvalVer")) {
        entity.setApprovalVer(lastVer);
      } else if (type.equals("processVer")) {
      	entity.setProcessVer(lastVer);
      } else if (type.equals("multiuserVer")) {
      	entity.setMultiuserVer(lastVer);
      }
      session.update(entity);
    } catch (Exception e) {
      log.error(e);
    } finally {
      try {
        HibernateDataSource.commitTransaction(trx);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Updates the user through the caller's session without committing it. It then bumps
   * multiuserVer, so every message-stamp change also changes the global multiuserVer that clients
   * see.
   */
  private void updateUser(String useruuid, String type, String lastVer, Session session) {
  	EntityUser e = getEntityUserByUserUUID(useruuid, session);
  	if (e != null) {
  		if (type.equals("applyresultmessage")) {
  			e.setApplyresultmessageVer(lastVer);
  		} else if (type.equals("approvalmessage")) {
  			e.setApprovalmessageVer(lastVer);
  		}
  		session.update(e);
  		this.reSetMultiuserVer();
  	}
  }
  
  /**
   * This lookup helper and the ones below return the first matching row, or null when the query
   * returns nothing.
   */
  public static String getJxjbhByUserid(String userid, Session session) {
    List list = session.createSQLQuery("select JXJBH from usercomputer where uid = :userid")
        .setString("userid", userid).list();
    if (!list.isEmpty()) {
      return list.get(0).toString();
    } else {
      return null;
    }
  }
  
  public static String getJxjbhByUserUUID(String useruuid, Session session) {
		List list = session.createSQLQuery("select c.jxjbh from sm_computer c, sm_user u where c.userid = u.id and u.useruuid = :useruuid")
				.setString("useruuid", useruuid).list();
		if (!list.isEmpty()) {
      return list.get(0).toString();
    } else {
      return null;
    }
	}
  
  public static String getJxjbhByID(String id, Session session) {
  	List list = session.createSQLQuery("select jxjbh from sm_computer where id = :id")
  			.setString("id", id).list();
  	if (!list.isEmpty()) {
  		return list.get(0).toString();
  	}
  	return null;
  }
  
  // 根据机器编号获取机器ID
  public static Long getMachineIdByJxjbh(String jxjbh, Session s) {
	  List list = s.createSQLQuery("select id from sm_computer where jxjbh = :jxjbh")
			  .setString("jxjbh", jxjbh).list();
	  if (!list.isEmpty()) {
		  return Long.valueOf(list.get(0).toString());
	  }
	  return null;
  }
    
  // 根据用户UUID获取ID
  public static Long getUserIdByUserUUID(String useruuid, Session s) {
		List list = s.createCriteria(EntityUser.class).add(Restrictions.eq("useruuid", useruuid)).list();
		if (!list.isEmpty()) {
      return ((EntityUser) list.get(0)).getId();
    } else {
      return null;
    }
	}
  
  public static Long getUserIdByJxjbh(String jxjbh, Session s) {
  	List list = s.createSQLQuery("select userid from sm_computer where jxjbh = :jxjbh")
  			.setString("jxjbh", jxjbh).list();
  	if (!list.isEmpty()) {
  		// sm_computer.userid may be NULL, and that is returned as null instead of being parsed.
  		if (list.get(0) == null) {
				return null;
			} else {
  			return Long.valueOf(list.get(0).toString());
			}
  	} else {
			return null;
		}
  }
  
  // 根据用户UUID获取对象
  public static EntityUser getEntityUserByUserUUID(String useruuid, Session s) {
  	// Criteria query on the mapped useruuid property. The first match wins if there are several.
  	List list = s.createCriteria(EntityUser.class).add(Restrictions.eq("useruuid", useruuid)).list();
		if (!list.isEmpty()) {
      return (EntityUser) list.get(0);
    } else {
      return null;
    }
  }
  
}
