/*
 * Serves paged fetches and full exports of authorization log records through native SQL that joins
 * the log table with its authorizer table, computers, users and departments. Both public methods
 * clear the shared whereSql field and add a scope clause for common users. They then call
 * parseCriteria, which appends parameterized conditions and returns their values in the same order
 * as the ? marks. A count query runs first, and the data query runs only when that count is
 * positive. fetch pages the result with a limit clause, while export returns every row and turns
 * some columns into display text.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DepartmentUtil;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.ExportUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class LogAuthorizeDMI { 

	/**
	 * Formats only the date; parseCriteria appends the time of day to build each range bound.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * The count uses distinct ids because the left join can yield one row per authorizer for the
	 * same log entry.
	 */
	String countSql = "select count(distinct(l.id)) as num from log_authorizea l "+
					  "left join log_authorizea_authar la on l.id = la.authorizeaid, "+
					  "sm_computer c , sm_user u, sm_department d "+
					  "where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
	
	/**
	 * This query uses the same joins and filter as countSql, so the count and the rows agree. The
	 * subselects turn the stored uuids into usernames.
	 */
	String dataSql = "select distinct(l.id) as id, l.time, c.id as machineid, c.jxjm, c.ip, u.username, l.filepath, l.docid,l.filesize,l.modifytime, l.dense, l.doctype, "
			+ "l.windowsuser, l.isupload, d.code, d.name as deptname, l.docperm_perm,l.docperm_opencount,l.docperm_printcount,l.docperm_printcopies,l.docperm_validdateb,"
            + "l.docperm_validdatee,l.docperm_validtimeb,l.docperm_validtimee, (select username from sm_user where useruuid = l.authid ) as authid, "
            + "(select username from sm_user where useruuid = l.ownuserid ) as ownuserid, (select username from sm_user where useruuid = l.modifyid ) as modifyid "
			+ "from log_authorizea l "
			+ "left join log_authorizea_authar la on l.id = la.authorizeaid, "
			+ "sm_computer c , sm_user u, sm_department d "
			+ "where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
	
	/**
	 * Instance state that each call resets and parseCriteria extends, so the SQL text and the
	 * values list must be built in the same call.
	 */
	String whereSql = "";
	
	public DSResponse fetch(DSRequest req) throws Exception{
		// Cleared so that conditions left by an earlier request are not carried over.
		whereSql = "";
		
		DeptPurviewUtil.checkDept(req);
		
		EntityUser u = (EntityUser)req.getHttpServletRequest().getSession().getAttribute("user");
		List<Map> criteria = (List<Map>)req.getCriteria().get("criteria");
		// Common users see only entries whose authorizer is their own user (type '2' with their
		// uuid) or a department whose code starts with theirs (type '1'). For example, department
		// code "0102" also matches "010205".
		if( DocsafeUtility.isCommonUser(u) ) {
			String deptCode = DepartmentUtil.getDeptCodeByID(u.getDeptid());
			whereSql += " and ( (la.type = '2' and la.code = '"+u.getUseruuid()+"') " +
					" or (la.type = '1' and la.code LIKE '"+deptCode+"%') )";
		}
		// The scope clause has no placeholders, so the returned values line up one to one with the
		// ? marks that parseCriteria adds.
		List<Object> valueList =parseCriteria(criteria);
		
		DSResponse response = new DSResponse();
		response.setSuccess();
		long total = 0L;
		long start = req.getStartRow();
		long end = req.getEndRow();
		List<Map> list; 
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session sess = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = sess.createSQLQuery(countSql+whereSql);
			// Each value binds to its zero-based position, in the order it was added.
			for (int iii=0; iii<valueList.size(); iii++) {
				query.setParameter(iii, valueList.get(iii));
			}
			// The count comes back as one row with one column, and it is parsed through toString
			// whatever numeric type the driver returns.
			Object object = query.list().get(0);
			long size = Long.valueOf(object.toString());
			total = size;
			
			// If start passes the total, start is pulled back to at most 20 rows before it.
			// For example, total 45, start 50, end 70 becomes start 25, end 45.
			if(start > total) {
				start = Math.max(total - 20, 0);
			}
			// end is clamped to the total, so total 45 with end 70 gives end 45.
			if(end > total){
				end = total;
			}
			
			list = new ArrayList<Map>();
			if(size > 0) {
				// The limit takes an offset and a row count; for example, start 20 and end 40
				// produce "limit 20 , 20".
				query = sess.createSQLQuery(dataSql+whereSql+" limit "+start+" , "+(end-start));
				for (int iii=0; iii<valueList.size(); iii++) {
					query.setParameter(iii, valueList.get(iii));
				}
				// Each row becomes a map keyed by the column aliases, such as id, deptname and
				// authid.
				List lst =query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list(); 
				list = (List<Map>)lst;
			}
			
			response.setTotalRows(total);
			response.setStartRow(start);
			response.setEndRow(end);
			response.setData(list);
			
		} catch (Exception e) {
			// Any query failure is rethrown. The finally block still commits.
			throw e;
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	public DSResponse export(DSRequest req) throws Exception{
		whereSql = "";
		DeptPurviewUtil.checkDept(req);
		EntityUser u = (EntityUser)req.getHttpServletRequest().getSession().getAttribute("user");
		if( DocsafeUtility.isCommonUser(u) ) {
			String deptCode = DepartmentUtil.getDeptCodeByID(u.getDeptid());
			whereSql += " and ( (la.type = '2' and la.code = '"+u.getUseruuid()+"') " +
					" or (la.type = '1' and la.code LIKE '"+deptCode+"%') )";
		}
		// export reads its criteria from the request values rather than from req.getCriteria(),
		// and it applies no paging.
		List<Map> criteria = (List<Map>)req.getValues().get("criteria");
		DSResponse response = new DSResponse();
		List<Object> valueList =parseCriteria(criteria);
		
		long total = 0L;
		List<Map> list; 
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session sess = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = sess.createSQLQuery(countSql+whereSql);
			for (int iii=0; iii<valueList.size(); iii++) {
				query.setParameter(iii, valueList.get(iii));
			}
			Object object = query.list().get(0);
			long size = Long.valueOf(object.toString());
			total = size;
			list = new ArrayList<Map>();
			if(total>0){
				query = sess.createSQLQuery(dataSql+whereSql);
				for (int iii=0; iii<valueList.size(); iii++) {
					query.setParameter(iii, valueList.get(iii));
				}
				list =query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				for(Object value:list){
					Map map = (Map)value;
					// Time, level and type are replaced with display strings, and the code column
					// is overwritten with the department name.
					map.put("time", ExportUtil.getDateTimeStr((Date)map.get("time")));
					map.put("dense", ExportUtil.getCodeValue(map.get("dense"), "doclevel"));
					map.put("doctype", ExportUtil.getCodeValue(map.get("doctype"), "doctype"));
					map.put("code", map.get("deptname"));
				}
			}
			response.setData(list);
			response.setSuccess();
		} catch (Exception e) {
			throw e;
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/**
	 * Nested criteria produce a date range on a column of the log table, which defaults to time.
	 * Flat criteria with a known field name each add one condition, and unknown field names add
	 * nothing.
	 */
	private List<Object> parseCriteria(List<Map> criteria){
		List<Object> valueList = new ArrayList<Object>();
		for(Map m:criteria) {
			// nested criteria hold a time range
			if(m.get("criteria")!=null){
				Date starttime = null;
				Date endtime = null;
				List<Map> crLst = (List<Map>)m.get("criteria");
				String fieldname = "time";
				for (Map m2:crLst) {
					String name = m2.get("fieldName").toString();
					// the column name goes into the SQL text, so only plain identifiers are accepted
					if(name.matches("\\w+")){
						fieldname = name;
					}
					// Any operator other than greaterOrEqual is taken as the upper bound. When
					// there are several entries, the last bound of each kind wins and the last
					// valid field name applies to both bounds.
					if(m2.get("operator").equals("greaterOrEqual")) {
						starttime = (Date)m2.get("value");
					}
					else{
						endtime = (Date)m2.get("value");
					}
				}
			
				if(starttime!=null){
					whereSql = whereSql + " and l." + fieldname +" >= ?" ;
					// The bounds cover whole days: a start date becomes that date at 00:00:00 and
					// an end date becomes that date at 23:59:59, so the end day is included.
					valueList.add(sdf.format(starttime) + " 00:00:00");
				}
				if(endtime!=null){
					whereSql = whereSql + " and l." + fieldname + " <= ?" ;
					valueList.add(sdf.format(endtime) + " 23:59:59");
				}
			}else if (m.get("fieldName")!=null){
				// Ids and exact fields use equality, and text fields are matched anywhere by
				// wrapping the value in %.
				if (m.get("fieldName").equals("machineid")) {
					whereSql += " and c.id = ?";
					valueList.add(m.get("value"));
				} 
				else if (m.get("fieldName").equals("jxjm")) {
					whereSql += " and c.jxjm like ?";
					valueList.add("%" + m.get("value") + "%");
				} 
				else if (m.get("fieldName").equals("ip")) {
					whereSql += " and c.ip like ?";
					valueList.add("%" + m.get("value") + "%");
				}
				else if (m.get("fieldName").equals("username")) {
					whereSql += " and u.username = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("filepath")) {
					whereSql += " and l.filepath like ?";
					valueList.add("%" + m.get("value") + "%");
				}
				else if (m.get("fieldName").equals("docid")) {
					whereSql += " and l.docid like ?";
					valueList.add("%" + m.get("value") + "%");
				}
				else if (m.get("fieldName").equals("filesize")) {
					whereSql += " and l.filesize = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("dense")) {
					whereSql += " and l.dense = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("doctype")) {
					whereSql += " and l.doctype = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("windowsuser")) {
					whereSql += " and l.windowsuser = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("isupload")) {
					whereSql += " and l.isupload = ?";
					valueList.add(m.get("value"));
				}
				else if (m.get("fieldName").equals("code")) {
					// The department code is a prefix match, so sub-departments are included.
					whereSql += " and d.code like ?";
					valueList.add(m.get("value")+"%");
				}
				
			}
		}
		return valueList;
	}
	
	/**
	 * Builds an OR of two AND criteria that mirrors the SQL scope clause: authorizer type 2 with
	 * the user's uuid, or type 1 with a code starting with the user's department code.
	 */
	@SuppressWarnings("unused")
	private Map getAuthorCriteria(EntityUser user){
		Map map = new HashMap();
		map.put("_constructor", "AdvancedCriteria");
		map.put("operator", "or");
		List<Map> criteria = new ArrayList<Map>();
		map.put("criteria", criteria);
		String deptCode = DepartmentUtil.getDeptCodeByID(user.getDeptid());
		criteria.add(getUserCriteria(user.getUseruuid()));
		criteria.add(getDeptCriteria(deptCode));
		return map;
	}
	
	/**
	 * Matches authorizer type 2 whose code equals the given user uuid.
	 */
	private Map getUserCriteria(String useruuid){
		Map map = new HashMap();
		map.put("_constructor", "AdvancedCriteria");
		map.put("operator", "and");
		List<Map> criteria = new ArrayList<Map>();
		map.put("criteria", criteria);
		Map autharMap1 = new HashMap();
		autharMap1.put("fieldName", "authartype");
		autharMap1.put("operator", "equals");
		autharMap1.put("value", 2);
		
		Map autharMap2 = new HashMap();
		autharMap2.put("fieldName", "autharcode");
		autharMap2.put("operator", "equals");
		autharMap2.put("value", useruuid);
		criteria.add(autharMap1);
		criteria.add(autharMap2);
		return map;
	}
	
	/**
	 * Matches authorizer type 1 whose code starts with the given department code.
	 */
	private Map getDeptCriteria(String deptCode){
		Map map = new HashMap();
		map.put("_constructor", "AdvancedCriteria");
		map.put("operator", "and");
		List<Map> criteria = new ArrayList<Map>();
		map.put("criteria", criteria);
		Map autharMap1 = new HashMap();
		autharMap1.put("fieldName", "authartype");
		autharMap1.put("operator", "equals");
		autharMap1.put("value", 1);
		
		Map autharMap2 = new HashMap();
		autharMap2.put("fieldName", "autharcode");
		autharMap2.put("operator", "startsWith");
		autharMap2.put("value", deptCode);
		criteria.add(autharMap1);
		criteria.add(autharMap2);
		return map;
	}
}
