/*
 * Serves paged lists and full exports of application log rows (log_apply joined to user, computer
 * and department) as data source responses. Both public methods clear the shared whereSql field
 * and then call parseCriteria, which appends filter clauses to that field and returns the
 * positional parameter values in the same order as the "?" marks. Each method runs a count query
 * and, only if rows exist, a data query, all inside one transaction that is committed in finally.
 * Any parameter order change in parseCriteria must keep values and placeholders aligned.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.servlet.xml.SetupIniApprovalmessage;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.ExportUtil;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class ShenQingShenHeJiLuDBDMI {

	/**
	 * Formats only the calendar day; parseCriteria appends the start-of-day or end-of-day time
	 * itself.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Ends in "where 1=1 " so that every filter can be appended uniformly as " and ...".
	 */
	private String countSql = "select count(l.id) as num from log_apply l "
			+ "left join sm_user u on l.userid = u.useruuid "
			+ "left join sm_computer c on u.id = c.userid "
			+ "left join sm_department d on u.deptid = d.id "
			+ "where 1=1 ";
	/**
	 * Column aliases become the keys of each result map under ALIAS_TO_ENTITY_MAP, and export
	 * rewrites the rows through those keys.
	 */
	private String dataSql = "select l.id as id, l.time as time, c.id as machineid, "
			+ "c.jxjm as jxjm, c.ip as ip, l.userid, u.username as username, "
			+ "l.type, l.status, l.curnode, l.totalnode, l.reason, l.approval_approvalname, "
			+ "l.applydecrypt, d.code, d.name as deptname from log_apply l "
			+ "left join sm_user u on l.userid = u.useruuid left join sm_computer c on u.id = c.userid "
			+ "left join sm_department d on u.deptid = d.id "
			+ "where 1=1 ";
	/**
	 * Instance state built by parseCriteria and read by the queries that follow in the same call.
	 */
	private String whereSql = "";
	
	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) throws Exception {
		
		// Without this reset, clauses from the previous call on this instance would be appended
		// again.
		whereSql = "";
		Map criteria = dsRequest.getCriteria();
		// The nested list may be null, which parseCriteria treats as "no extra filters".
		List<Map> criterias = (List<Map>)criteria.get("criteria");
		List values = parseCriteria(dsRequest, criterias);
		
		DSResponse response = new DSResponse();	
		response.setSuccess();	
		
		long totalRows = 0;
		long startRow = dsRequest.getStartRow();
		long endRow = dsRequest.getEndRow();	
		Transaction tansaction = HibernateDataSource.startTransaction();
		try{
			Session session = HibernateDataSource.getTransactionSession(tansaction);

			// Parameters are bound by zero-based position, matching the order parseCriteria added
			// them.
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for (int i = 0; i < values.size(); i++) {
				query.setParameter(i, values.get(i));
			}
			
			// The count comes back as the single column of the first row; going through toString
			// accepts whatever numeric type the driver returns.
			totalRows = Long.valueOf(query.list().get(0).toString());
			// A start past the end is moved back to show the last 20 rows. For example, with 35
			// rows, a request for 40–60 becomes 15–35.
			if (startRow > totalRows) {
				startRow = Math.max(totalRows - 20, 0);
			}
			// Clamping keeps the page inside the data. For example, with 35 rows and a request for
			// 20–60, endRow becomes 35 and the page holds 15 rows.
			if (endRow > totalRows) {
				endRow = totalRows;
			}
			List results = new ArrayList();
			// With no rows the data query is skipped and an empty list is returned.
			if (totalRows > 0) {
				// Uses "limit offset , count", so count is endRow minus startRow; a window of
				// 15–35 gives "limit 15 , 20".
				query = session.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
				for (int i = 0; i < values.size(); i++) {
					query.setParameter(i, values.get(i));
				}
							
				results = query
						.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP)
						.list();
			}

			// The adjusted bounds are reported, so the client sees the window actually returned.
			response.setTotalRows(totalRows);
			response.setStartRow(startRow);
			response.setEndRow(endRow);
			response.setData(results);
			return response;
		}catch(Exception e){
			// Any error is passed on to the caller. The finally block still commits.
			throw e;
		}finally{
			try {
				// Commit runs after both success and failure; a commit error is only printed, so
				// it never replaces the method's result or exception.
				HibernateDataSource.commitTransaction(tansaction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@SuppressWarnings("unchecked")
	public DSResponse export(DSRequest dsRequest) throws Exception {
		
		whereSql = "";
		// Export reads its criteria list from the request values rather than the request criteria.
		Map values = dsRequest.getValues();
		List<Map> criterias = (List<Map>)values.get("criteria");
		DSResponse response = new DSResponse();
		List vvv = parseCriteria(dsRequest, criterias);
		List results = new ArrayList();
		long totalRows = 0;
		Transaction tansaction = HibernateDataSource.startTransaction();
		try{
			Session session = HibernateDataSource.getTransactionSession(tansaction);

			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for (int i = 0; i < vvv.size(); i++) {
				query.setParameter(i, vvv.get(i));
			}
			totalRows = Long.valueOf(query.list().get(0).toString());
			if (totalRows > 0) {
				// No limit clause: every matching row is read for the export.
				query = session.createSQLQuery(dataSql + whereSql);
				for (int i = 0; i < vvv.size(); i++) {
					query.setParameter(i, vvv.get(i));
				}				
				results = query
						.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP)
						.list();
			}
			Iterator iterator = results.iterator();
			while(iterator.hasNext()){
				Map map = (Map) iterator.next();
				// Each row is turned into display text: time as a formatted string, type and
				// status as code values, applydecrypt as the localized yes/no.
				map.put("time", ExportUtil.getDateTimeStr((Date) map.get("time")));
				// type
				map.put("type", ExportUtil.getCodeValue(map.get("type"), "applytype"));
				// status 
				map.put("status", ExportUtil.getCodeValue(map.get("status"), "applystatus"));
				// applydecrypt
				map.put("applydecrypt", (Boolean) map.get("applydecrypt") ? I18nUtil.getI18NString("yes") : I18nUtil.getI18NString("no"));
				
				// The code column is overwritten with the department name for the exported sheet.
				map.put("code", map.get("deptname"));
			}			
			
			response.setData(results);		
			response.setSuccess();
			return response;
		}catch(Exception e){
			 throw e;
		}finally{
			try {
				HibernateDataSource.commitTransaction(tansaction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		

	}

	private List parseCriteria(DSRequest dsRequest, List<Map> criterias) {
		// 解析查询条件
		List values = new ArrayList(); 
		
		// The current user is read from the HTTP session attribute "user".
		EntityUser currentUser = (EntityUser) dsRequest.getHttpServletRequest()
				.getSession().getAttribute("user");
		if (DocsafeUtility.isApprovalUser(currentUser)) {
			List<String> taskIds = new ArrayList();
			List<String> ids = SetupIniApprovalmessage
					.getApprovalstatusApplyId(null, currentUser.getUseruuid(),
							1, 10000, false);	
			for (Object id : ids) {
				// Each id goes through string2Long before it is joined into the IN list, so only
				// its converted form is inlined in the SQL.
				taskIds.add(DocsafeUtility.string2Long(id) + "");
			}
			if (taskIds.size() > 0) {
				String whereClause = "";
				for (String tId : taskIds) {
					whereClause += tId + ",";
				}
				// Drops the trailing comma: ids 5 and 9 give "5,9," then "5,9", producing " and
				// l.id in (5,9)".
				whereClause = whereClause.substring(0, whereClause.length() - 1);
				whereSql += " and l.id in (" + whereClause + ")";
			} else {
				// An empty id list would give "in ()", so the filter falls back to l.id = -1
				// instead.
				whereSql += " and l.id = -1";
			}
		} else {
			whereSql += " and l.id = -1";
		}
		
		
		// A fetch without criteria (the reload after a decision) has no list: no more filters.
		if (criterias == null) return values;
		// A criterion is either a nested group (the time range, under its own "criteria" key) or a
		// flat fieldName/value pair.
		for(Map criteria : criterias){
			if (criteria.get("criteria") != null) {
				Date startTime = null;
				Date endTime = null;
				List<Map> timeCriteria = (List<Map>) criteria.get("criteria");
				for (Map map : timeCriteria) {
					// Only time entries count; greaterOrEqual sets the start, and any other
					// operator sets the end.
					if (map.get("fieldName").equals("time")) {
						if (map.get("operator").equals("greaterOrEqual")) {
							startTime = (Date) map.get("value");
						} else {
							endTime = (Date) map.get("value");
						}
					}
				}
				if (startTime != null) {
					whereSql += " and l.time >= ?";
					// The start day becomes its 00:00:00 string and the end day its 23:59:59
					// string, so the whole end day is included.
					values.add(sdf.format(startTime) + " 00:00:00");
				}
				if (endTime != null) {
					whereSql += " and l.time <= ?";
					values.add(sdf.format(endTime) + " 23:59:59");
				}
			} else {
				// Entries without a field name add no clause and no value.
				if(criteria.get("fieldName") == null){
					continue;
				}
				// Unrecognised field names also add nothing, which keeps placeholders and values
				// in step.
				if (criteria.get("fieldName").equals("machineid")) {
					whereSql += " and c.id = ?";
					values.add(criteria.get("value"));
				} else if (criteria.get("fieldName").equals("jxjm")) {
					// Wrapping the value in % on both sides makes this a substring match.
					whereSql += " and c.jxjm like ?";
					values.add("%" + criteria.get("value") + "%");
				} else if (criteria.get("fieldName").equals("ip")) {
					whereSql += " and c.ip like ?";
					values.add("%" + criteria.get("value") + "%");
				} else if (criteria.get("fieldName").equals("username")) {
					whereSql += " and u.username = ?";
					values.add(criteria.get("value"));
				} else if (criteria.get("fieldName").equals("type")) {
					whereSql += " and l.type = ?";
					values.add(criteria.get("value"));
				} else if (criteria.get("fieldName").equals("status")) {
					whereSql += " and l.status = ?";
					values.add(criteria.get("value"));
				} else if (criteria.get("fieldName").equals("reason")) {
					whereSql += " and l.reason like ?";
					values.add("%" + criteria.get("value") + "%");
				} else if (criteria.get("fieldName").equals("approval_approvalname")) {
					whereSql += " and l.approval_approvalname like ?";
					values.add("%" + criteria.get("value") + "%");
				} else if (criteria.get("fieldName").equals("code")) {
					// Only a trailing % is added, so this is a prefix match on the department
					// code.
					whereSql += " and d.code like ?";
					values.add( criteria.get("value")+ "%");
				}
			}	
		}
		return values;
	}
	
	/**
	 * Builds the same approval filter as parseCriteria, but as a criterion map: an inSet list of
	 * converted ids for approval users, otherwise id equals -1.
	 */
	private Map getTaskCriteria(EntityUser user) {
		Map map = new HashMap();
		if (DocsafeUtility.isApprovalUser(user)) {
			map.put("fieldName", "id");
			map.put("operator", "inSet");
			List taskIds = new ArrayList();
			List<String> ids = SetupIniApprovalmessage
					.getApprovalstatusApplyId(null, user.getUseruuid(),
							1, 10000, false);	
			for (String id : ids) {
				taskIds.add(DocsafeUtility.string2Long(id));
			}
			map.put("value", taskIds);
		} else {
			map.put("fieldName", "id");
			map.put("operator", "equals");
			map.put("value", -1);
		}
		
		return map;
	}
}
