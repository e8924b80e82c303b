/*
 * Creates a user from a client-supplied name, password and department, binds the calling machine
 * to that user, and copies the department's default policies onto the user. bind does all of this
 * in one transaction: it rejects a name already present in the department, builds the EntityUser
 * from system configuration, marks the matching EntityComputer as bound, and calls
 * setDefaultStrategyToUser before committing. Only after the commit does it reset the PolicyVer
 * department and main versions. For print and mail settings, the lookup climbs the department tree
 * through parentid until it finds a department that has its own setting.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.servlet.xml.PolicyVer;
import com.welmeria.docsafe.server.entity.EntityComputer;
import com.welmeria.docsafe.server.entity.EntityDepartment;
import com.welmeria.docsafe.server.entity.EntityStrategyGroupToUser;
import com.welmeria.docsafe.server.entity.EntityStrategyMail;
import com.welmeria.docsafe.server.entity.EntityStrategyMailReceiveListToUser;
import com.welmeria.docsafe.server.entity.EntityStrategyMailSendListToUser;
import com.welmeria.docsafe.server.entity.EntityStrategyMailSuffListToUser;
import com.welmeria.docsafe.server.entity.EntityStrategyPrint;
import com.welmeria.docsafe.server.entity.EntityStrategyPrintListToUser;
import com.welmeria.docsafe.server.entity.EntityStrategyToUser;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.SysConfigUtil;
import com.welmeria.docsafe.server.util.UUIDUtil;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.List;

import org.apache.catalina.util.Base64;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class T_S_BINDUSER implements Serializable {

	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);

	/**
	 * Used in place of c_pwd when Utility.isNull reports the password as empty. Because the field
	 * is public, static and not final, other code can reassign it.
	 */
	public static String DEFAULT_PASSWORD = "";

	private String c_username;
	private String c_pwd;
	/**
	 * Department id kept as text. setC_depid keeps only the part after the last dot.
	 */
	private String c_depid;

	/**
	 * Returns "1" on success. It returns "0" when the name already exists in the department or
	 * when any step throws; in both "0" cases trx is still non-null, so the finally block rolls
	 * everything back.
	 */
	public String bind(String machineID) {
		String pwd = "";
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			// Long.parseLong throws NumberFormatException for non-numeric c_depid. The catch block
			// turns that into "0".
			List userList = session.createCriteria(EntityUser.class).add(Restrictions.eq("username", c_username)).add(Restrictions.eq("deptid", Long.parseLong(c_depid))).list();
			if (userList.size() != 0) {
				return "0";
			}
			EntityUser entityUser = new EntityUser();
			entityUser.setUsername(c_username);
			if (Utility.isNull(c_pwd)) {
				pwd = DEFAULT_PASSWORD;
				// The password is stored as the Base64 text of its bytes in the platform default
				// charset.
				entityUser.setPassword(new String(Base64.encode(pwd.getBytes())));
			} else {
				entityUser.setPassword(new String(Base64.encode(c_pwd.getBytes())));
			}
			entityUser.setDeptid(Long.parseLong(DocsafeUtility.space2Null(c_depid)));
			// With keytype 1, each user gets a fresh UUID as its key. Otherwise every user gets
			// the shared configured keyvalue; if that value is null, SysConfigUtil.reset is called
			// and the value is read again.
			if (SysConfigUtil.getSysConfig().getKeytype() == 1) {
				entityUser.setUserkey(UUIDUtil.getUUID());
			} else {
				if (SysConfigUtil.getSysConfig().getKeyvalue() == null) {
					SysConfigUtil.reset();
				}
				entityUser.setUserkey(SysConfigUtil.getSysConfig().getKeyvalue());
			}
			entityUser.setMiji("" + SysConfigUtil.getSysConfig().getNewusersecretlevel());
			entityUser.setShare("" + SysConfigUtil.getSysConfig().getNewdeptusersecretlevel());
			entityUser.setUseruuid(UUIDUtil.getUUID());
			entityUser.setRoleid(6l);
			entityUser.setApplyresultmessageVer("1");
			entityUser.setApprovalmessageVer("1");
			// The save has to come before the computer update and the strategy copy, because both
			// of those use the id entityUser carries after it is saved.
			session.save(entityUser);
			List computerList = session.createCriteria(EntityComputer.class).add(Restrictions.eq("jxjbh", machineID)).list();
			// A computer is bound only when exactly one row matches machineID. With zero or
			// several matches the user is still created, but no computer is changed.
			if (computerList.size() == 1) {
				EntityComputer machineinfo = (EntityComputer) computerList.get(0);
				machineinfo.setUserid(entityUser.getId());
				machineinfo.setBindstatus("2");
				session.update(machineinfo);
			}
			setDefaultStrategyToUser(session, entityUser.getId());
			HibernateDataSource.commitTransaction(trx);
			// Clearing trx stops the finally block from rolling back a transaction that is already
			// committed. The PolicyVer resets therefore run only after a successful commit.
			trx = null;
			PolicyVer.getInstance().reSetDepVer();
			PolicyVer.getInstance().reSetMainVer();
		} catch (Exception e) {
			log.error(e);
			return "0";
		} finally {
			try {
				if (trx != null)
					HibernateDataSource.rollbackTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "1";
	}

	/**
	 * Finds the user's department id with a join on sm_user and sm_department, then copies the
	 * strategy group, the strategies, the print and mail policies, and the flow id to the user. If
	 * the join returns no row, nothing is written.
	 */
	public static void setDefaultStrategyToUser(Session session,long userid){
		//得到每用户需要得到的项
		List userList = session.createSQLQuery("select d.id from sm_user u, sm_department d where u.deptid = d.id and u.id = " + userid).list();
		if (userList.size() > 0) {
			// Only the first strategy group row for the department is used.
			Long deptStrategyGroup = getStrategyGroupByDept(session,userList.get(0).toString());
			if (deptStrategyGroup!=null){
				EntityStrategyGroupToUser entity = new EntityStrategyGroupToUser();
				entity.setUserid(userid);
				entity.setStrategygroupid(deptStrategyGroup);
				session.save(entity);
			}
			List deptStrategList = getStrategyByDept(session,userList.get(0).toString());
			if (deptStrategList != null && deptStrategList.size() > 0) {
				for (Object strategyid:deptStrategList){
					EntityStrategyToUser entity = new EntityStrategyToUser();
					entity.setUserid(userid);
					// Each row from getStrategyByDept is an Object[] ordered as the SELECT lists
					// its columns: strategyid, decryptProcess, apply.
					entity.setStrategyid(Long.valueOf(((Object[])strategyid)[0].toString()));
					entity.setDecryptProcess(Long.valueOf(((Object[])strategyid)[1].toString()));
					entity.setApply(Long.valueOf(((Object[])strategyid)[2].toString()));
					session.save(entity);
				}
			}

			EntityStrategyPrint entityStrategyPrint = new EntityStrategyPrint();
			// If no department up the chain has a print policy, the user gets ctltype 3 with
			// printing, audit and shadow all off. Otherwise the found policy is copied, and so are
			// the print-list entries for that department's code, each with type 1.
			EntityStrategyPrint strategyPrint = getPrintByDept(session,userList.get(0).toString());
			if(strategyPrint==null){
				entityStrategyPrint.setCtltype(3);
				entityStrategyPrint.setAllowPrint(false);
				entityStrategyPrint.setAuditPrint(false);
				entityStrategyPrint.setShadow(false);
				entityStrategyPrint.setShadowtext(null);
				entityStrategyPrint.setUserid(userid);
				entityStrategyPrint.setType(1l);
				session.save(entityStrategyPrint);
			} else {
				entityStrategyPrint.setCtltype(strategyPrint.getCtltype());
				entityStrategyPrint.setAllowPrint(strategyPrint.isAllowPrint());
				entityStrategyPrint.setAuditPrint(strategyPrint.isAuditPrint());
				entityStrategyPrint.setShadow(strategyPrint.isShadow());
				entityStrategyPrint.setShadowtext(strategyPrint.getShadowtext());
				entityStrategyPrint.setUserid(userid);
				entityStrategyPrint.setType(1l);
				session.save(entityStrategyPrint);
				Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyPrintListToUser");
				Criterion criterion = Restrictions.eq("deptcode", strategyPrint.getDeptcode());
				c.add(criterion );
				List printList = c.list();
				for (Object printObject:printList) {
					EntityStrategyPrintListToUser entity = new EntityStrategyPrintListToUser();
					entity.setPrintid(((EntityStrategyPrintListToUser)printObject).getPrintid());
					entity.setUserid(userid);
					entity.setType(1l);
					session.save(entity);
				}
			}
			
			EntityStrategyMail entityStrategyMail = new EntityStrategyMail();
			// If no department up the chain has a mail policy, the user gets only port 25.
			// Otherwise the port is copied, along with the send, receive and suffix list entries
			// for the found department's code.
			EntityStrategyMail strategymail = getMailByDept(session,userList.get(0).toString());
			if(strategymail==null){
				entityStrategyMail.setPort(25);
				entityStrategyMail.setUserid(userid);
				entityStrategyMail.setType(1l);
				session.save(entityStrategyMail);
			} else {
				entityStrategyMail.setPort(strategymail.getPort());
				entityStrategyMail.setUserid(userid);
				entityStrategyMail.setType(1l);
				session.save(entityStrategyMail);
				Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyMailSendListToUser");
				Criterion criterion = Restrictions.eq("deptcode", strategymail.getDeptcode());
				c.add(criterion );
				List mailSendList = c.list();
				for (Object mailSendObject:mailSendList) {
					EntityStrategyMailSendListToUser entity = new EntityStrategyMailSendListToUser();
					entity.setMailid(((EntityStrategyMailSendListToUser)mailSendObject).getMailid());
					entity.setUserid(userid);
					entity.setType(1l);
					session.save(entity);
				}
				c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyMailReceiveListToUser");
				criterion = Restrictions.eq("deptcode", strategymail.getDeptcode());
				c.add(criterion );
				List mailReceiveList = c.list();
				for (Object mailReceiveObject:mailReceiveList) {
					EntityStrategyMailReceiveListToUser entity = new EntityStrategyMailReceiveListToUser();
					entity.setMailid(((EntityStrategyMailReceiveListToUser)mailReceiveObject).getMailid());
					entity.setUserid(userid);
					entity.setType(1l);
					session.save(entity);
				}
				c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyMailSuffListToUser");
				criterion = Restrictions.eq("deptcode", strategymail.getDeptcode());
				c.add(criterion );
				List mailSuffList = c.list();
				for (Object mailSuffObject:mailSuffList) {
					EntityStrategyMailSuffListToUser entity = new EntityStrategyMailSuffListToUser();
					entity.setMailid(((EntityStrategyMailSuffListToUser)mailSuffObject).getMailid());
					entity.setUserid(userid);
					entity.setType(1l);
					session.save(entity);
				}
			}
			
			// The user is read back by id, and the department's flowid is copied onto the user
			// only when the department has one.
			Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityUser").add(Restrictions.eq("id", userid));
			EntityUser user = (EntityUser) c.list().get(0);
			if (user.getDeptid() != null) {
				c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityDepartment").add(Restrictions.eq("id", user.getDeptid()));
				EntityDepartment dept = (EntityDepartment) c.list().get(0);
				if (dept.getFlowid() != null) {
					user.setFlowid(dept.getFlowid());
					session.save(user);
				}
			}	
		}
	}
	
	//根据部门获取策略
	private static List getStrategyByDept(Session session,String deptid) {
		// Returns null rather than an empty list when there are no rows, so callers must test for
		// null, as setDefaultStrategyToUser does.
		List strategyList = session.createSQLQuery("select sd.strategyid, sd.decryptProcess, sd.apply from sm_strategytodept sd, sm_department d where sd.deptcode = d.code and d.id = " + deptid).list();
		if (strategyList.size() > 0) {
			return strategyList;
		}
		return null;
	}
	
	//根据部门获取策略组
	private static Long getStrategyGroupByDept(Session session,String deptid) {
		// When the department has several group rows, only the first is returned.
		List strategyGroupList = session.createSQLQuery("select sd.strategygroupid from sm_strategygrouptodept sd, sm_department d where sd.deptcode = d.code and d.id = " + deptid).list();
		if (strategyGroupList.size() > 0) {
			return Long.valueOf(strategyGroupList.get(0).toString());
		}
		return null;
	}
	
	//根据部门获取策略 - 往上遍历
	private static EntityStrategyPrint getPrintByDept(Session session,String deptid) {
		// Climbs the tree one level per call. For example, department 7 with parent 3, whose
		// parent is 1: no row for 7 leads to a query on 3, no row for 3 leads to a query on 1, and
		// if 1 also has no row, the string test for "1" returns null. The method also returns null
		// when a parentid query finds no row.
		List strategyList = session.createSQLQuery("select sd.id from sm_strategyprint sd, sm_department d where sd.deptcode = d.code and d.id = " + deptid).list();
		if (strategyList.size() > 0) {
			return (EntityStrategyPrint)session.load(EntityStrategyPrint.class, Long.valueOf(strategyList.get(0).toString()));
		} else if (deptid.equals("1")){
			return null;
		} else {
			List userList = session.createSQLQuery("select d.parentid from sm_department d where d.id = " + deptid).list();
			if (userList.size() > 0) {
				return getPrintByDept(session,userList.get(0).toString());
			}
		}
		return null;
	}
	
	/**
	 * Climbs the department tree for a mail policy in the same way getPrintByDept does for print:
	 * it stops at the first department with a row, at department "1", or when no parent row is
	 * found.
	 */
	private static EntityStrategyMail getMailByDept(Session session,String deptid) {
		List strategyList = session.createSQLQuery("select sd.id from sm_strategymail sd, sm_department d where sd.deptcode = d.code and d.id = " + deptid).list();
		if (strategyList.size() > 0) {
			return (EntityStrategyMail)session.load(EntityStrategyMail.class, Long.valueOf(strategyList.get(0).toString()));
		} else if (deptid.equals("1")){
			return null;
		} else {
			List userList = session.createSQLQuery("select d.parentid from sm_department d where d.id = " + deptid).list();
			if (userList.size() > 0) {
				return getMailByDept(session,userList.get(0).toString());
			}
		}
		return null;
	}

	public String getC_username() {
		return c_username;
	}

	public void setC_username(String c_username) {
		this.c_username = c_username;
	}

	public String getC_pwd() {
		return c_pwd;
	}

	public void setC_pwd(String c_pwd) {
		this.c_pwd = c_pwd;
	}

	public String getC_depid() {
		return c_depid;
	}

	/**
	 * For example, "1.3.12" is stored as "12" and "1" is kept as it is. A value with no dot is
	 * kept whole, because lastIndexOf returns -1 and substring(0) returns the full text. A null
	 * argument throws NullPointerException.
	 */
	public void setC_depid(String c_depid) {
		if (c_depid.equals("1")) {
			this.c_depid = c_depid;
		} else {
			this.c_depid = c_depid.substring(c_depid.lastIndexOf(".") + 1);
		}
	}
}
