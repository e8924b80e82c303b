/*
 * Carries one file-authorization log record as strings, plus a list of authorized targets and a
 * map of document permissions. insertIntoDB parses the strings into one EntityLogAuthorizea row
 * and one EntityLogAuthorizeaAuthar row per target, and saves them in one transaction. Each target
 * row is linked to its parent by the parent's generated id. getAuthorizea does the reverse,
 * rebuilding an instance from a stored row and its targets. toXml renders an instance as a fixed
 * XML layout, and getAuthorizeaXMl chains the two for a stored id.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.entity.EntityLogAuthorizea;
import com.welmeria.docsafe.server.entity.EntityLogAuthorizeaAuthar;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class T_R_AUTHORIZEA extends PersistenceObject implements Serializable{
	
	private static Logger log = Logger.getLogger(T_R_AUTHORIZEA.class);
	
	public T_R_AUTHORIZEA() {
	}
	
	/**
	 * Numbers and times are kept as decimal strings; c_time in particular is parsed as epoch
	 * milliseconds by insertIntoDB and written back that way by getAuthorizea.
	 */
	private String c_time;
	private String c_authid;
	private String c_ownuserid;
	private String c_modifyid;
	private String c_filepath;
	private String c_docid;
	private String c_filesize;
	private String c_modifytime;
	private String c_dense;
	private String c_doctype;
	/**
	 * One map per authorized target, each with exactly the keys "co" (code) and "ty" (type);
	 * starts empty and is only ever appended to.
	 */
	private List<Map> c_authtar = new ArrayList<Map>();
	
	/**
	 * Appends rather than replaces, so calling it twice with the same values stores two identical
	 * targets and, later, two target rows.
	 */
	public void setC_authtar(String co, String ty) {
		Map map = new HashMap();
		map.put("co", co);
		map.put("ty", ty);
		c_authtar.add(map);
	}
	
	/**
	 * Empty until setC_docperm runs; before that every lookup in insertIntoDB and toXml gets null
	 * for these keys.
	 */
	private Map<String,String> c_docperm = new HashMap<String,String>();
	
	private String c_windowsuser;
	private String c_isupload;
	
	
	
	/**
	 * Writes all nine permission keys at once, replacing any earlier values.
	 */
	public void setC_docperm(String perm, String opencount, String printcount
			, String printcopies, String validdateb, String validdatee
			, String validtimeb, String validtimee, String dense) {
		c_docperm.put("perm", perm);
		c_docperm.put("opencount", opencount);
		c_docperm.put("printcount", printcount);
		c_docperm.put("printcopies", printcopies);
		c_docperm.put("validdateb", validdateb);
		c_docperm.put("validdatee", validdatee);
		c_docperm.put("validtimeb", validtimeb);
		c_docperm.put("validtimee", validtimee);
		c_docperm.put("dense", dense);
	}

	/**
	 * Builds every entity before opening a transaction, so a bad c_time (null or not a long) or a
	 * bad target type throws before anything touches the database. c_time must be a decimal count
	 * of epoch milliseconds, e.g. "1000" becomes a Date one second after the epoch.
	 */
	@Override
	public void insertIntoDB(String machineID) {
		
		EntityLogAuthorizea logEntity = new EntityLogAuthorizea();
		List<EntityLogAuthorizeaAuthar> autharList = new ArrayList<EntityLogAuthorizeaAuthar>();
		
		//文件授权记录
		logEntity.setTime(new Date(new Long(DocsafeUtility.space2Null(c_time)).longValue()));
		logEntity.setAuthid(DocsafeUtility.space2Null(c_authid));
		logEntity.setOwnuserid(DocsafeUtility.space2Null(c_ownuserid));
		logEntity.setModifyid(DocsafeUtility.space2Null(c_modifyid));
		logEntity.setFilepath(DocsafeUtility.space2Null(c_filepath));
		logEntity.setDocid(DocsafeUtility.space2Null(c_docid));
		logEntity.setFilesize(DocsafeUtility.string2Long(c_filesize));
		logEntity.setModifytime(DocsafeUtility.string2Date(c_modifytime));
		logEntity.setDense(DocsafeUtility.string2Integer(c_dense));
		logEntity.setDoctype(DocsafeUtility.string2Integer(c_doctype));
		
		//被授权者及访问方式记录
		for (Map map : this.c_authtar) {
			EntityLogAuthorizeaAuthar autharEntity = new EntityLogAuthorizeaAuthar();
			autharEntity.setCode((String)map.get("co"));
			// Each "ty" must be an integer string; new Integer throws NumberFormatException for
			// null or text such as "a".
			autharEntity.setType(new Integer((String)map.get("ty")));
			autharList.add(autharEntity);
		}
		
		//文件访问控制权限记录
		logEntity.setDocperm_perm(DocsafeUtility.nestFormula(DocsafeUtility.string2Long(c_docperm.get("perm"))));
		logEntity.setDocperm_opencount(DocsafeUtility.string2Integer(c_docperm.get("opencount")));
		logEntity.setDocperm_printcount(DocsafeUtility.string2Integer(c_docperm.get("printcount")));
		logEntity.setDocperm_printcopies(DocsafeUtility.string2Integer(c_docperm.get("printcopies")));
		logEntity.setDocperm_validdateb(DocsafeUtility.string2Date(c_docperm.get("validdateb")));
		logEntity.setDocperm_validdatee(DocsafeUtility.string2Date(c_docperm.get("validdatee")));		
		logEntity.setDocperm_validtimeb(DocsafeUtility.string2Long(c_docperm.get("validtimeb")));
		logEntity.setDocperm_validtimee(DocsafeUtility.string2Long(c_docperm.get("validtimee")));
		logEntity.setDocperm_dense(DocsafeUtility.string2Integer(c_docperm.get("dense")));
				
		logEntity.setWindowsuser(DocsafeUtility.space2Null(c_windowsuser));
		logEntity.setIsupload(Utility.parseBoolean(DocsafeUtility.space2Null(c_isupload)));
		logEntity.setMachineID(machineID);
		//规范事务处理
		Transaction trx = HibernateDataSource.startTransaction();
		boolean failed = false;

		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			// The parent is saved first because Hibernate's save assigns its identifier, which
			// each target row needs as authorizeaid.
			session.save(logEntity);
			for (EntityLogAuthorizeaAuthar autharEntity : autharList){
				autharEntity.setAuthorizeaid(logEntity.getId());
				session.save(autharEntity);
			}			
		} catch (Exception e) {
			// A failure rolls back any rows already saved and is passed on to the caller, so no
			// log row stands with only some of its targets.
			e.printStackTrace();
			failed = true;
			throw new RuntimeException(e);
		} finally {
			try {
				// Commits only when every save succeeded; otherwise the whole record, targets
				// included, is rolled back.
				if (!failed) {
					HibernateDataSource.commitTransaction(trx);
				} else {
					HibernateDataSource.rollbackTransaction(trx);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an instance with all fields empty when no row has this id, and null when any step
	 * throws. That includes a stored row whose time or modifytime is null, because getTime() on
	 * null throws and the catch handles it.
	 */
	public static T_R_AUTHORIZEA getAuthorizea(long id) {
		T_R_AUTHORIZEA t_r_authorizea = new T_R_AUTHORIZEA();
		//规范事务处理
		Transaction trx = HibernateDataSource.startTransaction();
		Session session = HibernateDataSource.getTransactionSession(trx);
		try {
			List list = session.createCriteria(EntityLogAuthorizea.class)
					.add(Restrictions.eq("id", id)).list();
			// Exactly one match is required; zero rows leave the fresh, empty instance to be
			// returned.
			if (list.size() == 1) {
				EntityLogAuthorizea auth = (EntityLogAuthorizea)list.get(0);
				t_r_authorizea.setC_time(auth.getTime().getTime() + "");
				t_r_authorizea.setC_authid(auth.getAuthid());
				t_r_authorizea.setC_ownuserid(auth.getOwnuserid());
				t_r_authorizea.setC_modifyid(auth.getModifyid());
				t_r_authorizea.setC_filepath(auth.getFilepath());
				t_r_authorizea.setC_docid(auth.getDocid());
				t_r_authorizea.setC_filesize(auth.getFilesize() + "");
				t_r_authorizea.setC_modifytime(auth.getModifytime().getTime() + "");
				t_r_authorizea.setC_dense(auth.getDense() + "");
				t_r_authorizea.setC_doctype(auth.getDoctype() + "");

				List autharList = session.createCriteria(EntityLogAuthorizeaAuthar.class)
				.add(Restrictions.eq("authorizeaid", auth.getId())).list();				
				for (Object autharObject : autharList) {
					EntityLogAuthorizeaAuthar authar = (EntityLogAuthorizeaAuthar)autharObject;
					t_r_authorizea.setC_authtar(authar.getCode(), authar.getType() + "");
				}
				// Null valid dates are written as "0" so that the value is still a numeric string;
				// the other permission values are concatenated as they are.
				t_r_authorizea.setC_docperm(auth.getDocperm_perm() + "", auth.getDocperm_opencount() + "", auth.getDocperm_printcount() + "", auth.getDocperm_printcopies() + ""
						, auth.getDocperm_validdateb() == null? "0": auth.getDocperm_validdateb().getTime() + "", auth.getDocperm_validdatee() == null?"0":auth.getDocperm_validdatee().getTime() + "", auth.getDocperm_validtimeb()+"", auth.getDocperm_validtimee() +"", auth.getDocperm_dense() + "");
				t_r_authorizea.setC_windowsuser(auth.getWindowsuser());
				t_r_authorizea.setC_isupload(Utility.boolean2String(auth.isIsupload()));
			}
		} catch (Exception e) {
			log.error(e);
			return null;
		} finally {
			try {
				// Runs even on the error path; the null return above is delivered only after this
				// commit attempt.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t_r_authorizea;
	}
	
	/**
	 * Gives null exactly when getAuthorizea failed; a missing id still yields XML, with empty
	 * elements.
	 */
	public static String getAuthorizeaXMl(long id) {
		T_R_AUTHORIZEA t_r_authorizea = T_R_AUTHORIZEA.getAuthorizea(id);
		if (t_r_authorizea == null) {
			return null;
		} else {
			return t_r_authorizea.toXml();
		}
	}
	
	/**
	 * Fixed element layout. Text values are escaped for XML; null2Space is applied to
	 * every field except c_time.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<t_r_authorizea>\n");		
		// c_time is neither escaped nor passed through null2Space, so an unset value is written as
		// the text null.
		sb.append("\t<c_time>" + c_time + "</c_time>\n");
		sb.append("\t<c_authid>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_authid)) + "</c_authid>\n");
		sb.append("\t<c_ownuserid>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_ownuserid)) + "</c_ownuserid>\n");
		sb.append("\t<c_modifyid>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_modifyid)) + "</c_modifyid>\n");
		sb.append("\t<c_filepath>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_filepath)) + "</c_filepath>\n");
		sb.append("\t<c_dense>" + DocsafeUtility.null2Space(c_dense) + "</c_dense>\n");
		sb.append("\t<c_doctype>" + DocsafeUtility.null2Space(c_doctype) + "</c_doctype>\n");
		sb.append("\t<c_authtar>\n");
		// Each target becomes one ls element holding its co and ty values, in insertion order.
		for(Map authtar : this.c_authtar) {
			sb.append("\t\t<ls>\n");
			sb.append("\t\t\t<co>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(authtar.get("co"))) + "</co>\n");
			sb.append("\t\t\t<ty>" + DocsafeUtility.null2Space(authtar.get("ty")) + "</ty>\n");
			sb.append("\t\t</ls>\n");
		}
		sb.append("</c_authtar>\n");
		// The dense permission key stored by setC_docperm has no element here; only the eight
		// others are written.
		sb.append("\t<docperm>\n");
		sb.append("\t\t<perm>" + DocsafeUtility.null2Space(c_docperm.get("perm")) + "</perm>\n");
		sb.append("\t\t<opencount>" + DocsafeUtility.null2Space(c_docperm.get("opencount")) + "</opencount>\n");
		sb.append("\t\t<printcount>" + DocsafeUtility.null2Space(c_docperm.get("printcount")) + "</printcount>\n");
		sb.append("\t\t<printcopies>" + DocsafeUtility.null2Space(c_docperm.get("printcopies")) + "</printcopies>\n");
		sb.append("\t\t<validdateb>" + DocsafeUtility.null2Space(c_docperm.get("validdateb")) + "</validdateb>\n");
		sb.append("\t\t<validdatee>" + DocsafeUtility.null2Space(c_docperm.get("validdatee")) + "</validdatee>\n");
		sb.append("\t\t<validtimeb>" + DocsafeUtility.null2Space(c_docperm.get("validtimeb")) + "</validtimeb>\n");
		sb.append("\t\t<validtimee>" + DocsafeUtility.null2Space(c_docperm.get("validtimee")) + "</validtimee>\n");
		sb.append("\t</docperm>\n");		
		sb.append("\t<c_windowsuser>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_windowsuser)) + "</c_windowsuser>\n");
		sb.append("\t<c_isupload>" + DocsafeUtility.null2Space(c_isupload) + "</c_isupload>\n");
		sb.append("\t<c_docid>" + DocsafeUtility.escapeXml(DocsafeUtility.null2Space(c_docid)) + "</c_docid>\n");
		sb.append("\t<c_filesize>" + DocsafeUtility.null2Space(c_filesize) + "</c_filesize>\n");
		sb.append("\t<c_modifytime>" + DocsafeUtility.null2Space(c_modifytime) + "</c_modifytime>\n");
		sb.append("</t_r_authorizea>");
		return new String(sb);
	}
	
	public String getC_time() {
		return c_time;
	}

	public void setC_time(String c_time) {
		this.c_time = c_time;
	}

	public String getC_authid() {
		return c_authid;
	}

	public void setC_authid(String c_authid) {
		this.c_authid = c_authid;
	}

	public String getC_ownuserid() {
		return c_ownuserid;
	}

	public void setC_ownuserid(String c_ownuserid) {
		this.c_ownuserid = c_ownuserid;
	}

	public String getC_modifyid() {
		return c_modifyid;
	}

	public void setC_modifyid(String c_modifyid) {
		this.c_modifyid = c_modifyid;
	}

	public String getC_filepath() {
		return c_filepath;
	}

	public void setC_filepath(String c_filepath) {
		this.c_filepath = c_filepath;
	}

	public String getC_doctype() {
		return c_doctype;
	}

	public void setC_doctype(String c_doctype) {
		this.c_doctype = c_doctype;
	}

	public String getC_windowsuser() {
		return c_windowsuser;
	}

	public void setC_windowsuser(String c_windowsuser) {
		this.c_windowsuser = c_windowsuser;
	}

	public String getC_isupload() {
		return c_isupload;
	}

	public void setC_isupload(String c_isupload) {
		this.c_isupload = c_isupload;
	}

	public String getC_dense() {
		return c_dense;
	}

	public void setC_dense(String c_dense) {
		this.c_dense = c_dense;
	}

	public String getC_docid() {
		return c_docid;
	}

	public void setC_docid(String c_docid) {
		this.c_docid = c_docid;
	}

	public String getC_filesize() {
		return c_filesize;
	}

	public void setC_filesize(String c_filesize) {
		this.c_filesize = c_filesize;
	}

	public String getC_modifytime() {
		return c_modifytime;
	}

	public void setC_modifytime(String c_modifytime) {
		this.c_modifytime = c_modifytime;
	}

}
