/*
 * Serves the log_apply records, joined with user, computer and department, in two forms: fetch
 * returns one page plus a total count, and export returns every matching row reformatted for
 * output together with its attached file paths. Both methods first clear the shared whereSql field
 * and then call parseCriteria. That call appends " and ..." fragments to whereSql and returns the
 * positional parameter values in the same order as their "?" marks. The count query and the data
 * query then reuse that text and that list, inside one Hibernate transaction that is committed in
 * finally.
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

public class ShenQingShenHeJiLuDMI {
	/**
	 * Turns criteria dates into day strings, which parseCriteria widens to the first and last
	 * second of the day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The trailing "where 1=1 " lets every fragment in whereSql start with " and " whether or not
	 * it is the first filter.
	 */
	private String countSql = "select count(l.id) as num from log_apply l left join sm_user u on l.userid = u.useruuid " +
			"left join sm_computer c on u.id = c.userid " +
			"left join sm_department d on u.deptid = d.id where 1=1 ";
	/**
	 * The "as" aliases become the map keys of each result row, because both callers apply
	 * ALIAS_TO_ENTITY_MAP.
	 */
	private String dataSql = "select l.id as id, l.time as time, c.id as machineid, c.jxjm as jxjm, c.ip as ip, l.userid, " +
			"u.username as username, l.type, l.status, l.curnode, l.totalnode, l.reason, " +
			"l.approval_approvalname, l.applydecrypt, d.code, d.name as deptname from log_apply l " +
			"left join sm_user u on l.userid = u.useruuid " +
			"left join sm_computer c on u.id = c.userid " +
			"left join sm_department d on u.deptid = d.id where 1=1 ";
	/**
	 * Holds the filter text for the call in progress; fetch and export reset it before
	 * parseCriteria appends to it.
	 */
	private String whereSql = "";
	
	public DSResponse fetch(DSRequest dsRequest) throws Exception {
		// 重置where语句
		whereSql = "";
		Map<?, ?> criteria = dsRequest.getCriteria();
		// The criteria list sits under the "criteria" key and may be null, which parseCriteria
		// accepts by adding only the permission filter.
		List criteriaList = (List) criteria.get("criteria");
		List valueList = this.parseCriteria(dsRequest, criteriaList);
		DSResponse dsResponse = new DSResponse();
		dsResponse.setSuccess();
		long totalRows = 0;
		long startRow = dsRequest.getStartRow();
		long endRow = dsRequest.getEndRow();
		
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			// Binds values by index in the order parseCriteria added them, which is the order of
			// the "?" marks in whereSql.
			for (int i = 0; i < valueList.size(); i++) {
				query.setParameter(i, valueList.get(i));
			}
			List numList = query.list();
			// The count comes back as a single numeric cell, so it is parsed through its string
			// form into a long.
			totalRows = Long.valueOf(numList.get(0).toString());
			// A start past the end is moved back to the last 20 rows, for example startRow 100
			// with 45 rows gives 25; with 10 rows, max(-10, 0) gives 0.
			if (startRow > totalRows) {
				startRow = Math.max(totalRows - 20, 0);
			}
			// With endRow 75 and 45 rows, endRow becomes 45, so the page from 25 asks for 20 rows.
			if (endRow > totalRows) {
				endRow = totalRows;
			}
			List results = new ArrayList();
			if (totalRows > 0) {
				// Uses the "limit offset , count" form with count endRow - startRow; when the
				// count is zero this query is skipped and the data stays an empty list.
				query = session.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
				for (int i = 0; i < valueList.size(); i++) {
					query.setParameter(i, valueList.get(i));
				}
				results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			}
			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(results);
			return dsResponse;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// The commit runs on success and on error alike; a failing commit is only printed,
				// so the response or exception already chosen still goes out.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an inSet criterion on field id from the apply ids visible to the user, using the same
	 * id sources as parseCriteria; it returns null for a user who is neither ordinary nor
	 * approval.
	 */
	private Map getApplyCriteria(EntityUser current) {
		Map criteria = null;
		if (DocsafeUtility.isOrdinaryUser(current)) {
			criteria = new HashMap();
			criteria.put("fieldName", "id");
			criteria.put("operator", "inSet");
			List idList = new ArrayList();
			for (Object id : SetupIniApprovalmessage.getApplystatusApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			criteria.put("value", idList);
		} else if (DocsafeUtility.isApprovalUser(current)) {
			criteria = new HashMap();
			criteria.put("fieldName", "id");
			criteria.put("operator", "inSet");
			List idList = new ArrayList();
			for (Object id : SetupIniApprovalmessage.getApplystatusApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			// Approval users also get the ids from getApplyApprovalApplyId, appended after their
			// own apply ids.
			for (Object id : SetupIniApprovalmessage.getApplyApprovalApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			criteria.put("value", idList);
		}
		return criteria;
	}
	
	/**
	 * Same filtering as fetch, but the criteria come from the request values and every matching
	 * row is returned with no paging.
	 */
	public DSResponse export(DSRequest dsRequest) throws Exception {
		// 重置where语句
		whereSql = "";
		Map<?, ?> values = dsRequest.getValues();
		List criteria = (List) values.get("criteria");
		DSResponse response = new DSResponse();
		List valueList = this.parseCriteria(dsRequest, criteria);
		long totalRows = 0;
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for (int i = 0; i < valueList.size(); i++) {
				query.setParameter(i, valueList.get(i));
			}
			List numList = query.list();
			totalRows = Long.valueOf(numList.get(0).toString());
			List results = new ArrayList();
			if (totalRows > 0) {
				query = session.createSQLQuery(dataSql + whereSql);
				for (int i = 0; i < valueList.size(); i++) {
					query.setParameter(i, valueList.get(i));
				}
				results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				for (Object valueObject : results) {
					Map map = (Map) valueObject;
					// Replaces raw column values with display text: time as a date-time string,
					// type and status through their code tables, and code with the department
					// name.
					map.put("time", ExportUtil.getDateTimeStr((Date) map.get("time")));
					map.put("type", ExportUtil.getCodeValue(map.get("type"), "applytype"));
					map.put("status", ExportUtil.getCodeValue(map.get("status"), "applystatus"));
					// A null applydecrypt fails when unboxed, and the resulting exception is
					// rethrown to the caller.
					map.put("applydecrypt", (Boolean) map.get("applydecrypt")?I18nUtil.getI18NString("yes"):I18nUtil.getI18NString("no"));
					map.put("code", map.get("deptname"));
					
					String descr = "";
					// Runs one extra query per exported row to collect that apply's file paths.
					query = session.createSQLQuery("select filepath from log_apply_files where applyid = ?");
					query.setLong(0, Long.valueOf(map.get("id").toString()));
					numList = query.list();
					for (Object desobj : numList) {
						descr = descr + desobj.toString() + " | ";
					}
					// Paths "a" and "b" build "a | b | ", and cutting the last 3 characters gives
					// "a | b"; with no files descr stays "".
					if (descr.length() > 3) {
						descr = descr.substring(0, descr.length() - 3);
					}
					map.put("descr", descr);
				}				
			}
			response.setData(results);
			response.setSuccess();
			return response;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes the user from the session attribute "user", adds a permission filter by user kind,
	 * then adds one filter per recognised criterion; it returns the bound values in "?" order.
	 */
	private List parseCriteria(DSRequest dsRequest, List criteriaList) {
		EntityUser current = (EntityUser) dsRequest.getHttpServletRequest().getSession().getAttribute("user");		
		List valueList = new ArrayList();
		// 加入基本权限设置
		if (DocsafeUtility.isOrdinaryUser(current)) {
			List idList = new ArrayList();
			for (Object id : SetupIniApprovalmessage.getApplystatusApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			// Ids are written as literals, so 3 and 7 give " and l.id in (3,7)"; an empty set
			// becomes "l.id = -1", so the filter is never simply dropped.
			if (idList.size() > 0) {
				String ids = "";
				for (Object id : idList) {
					ids = ids + id + ",";
				}
				ids = ids.substring(0, ids.length() - 1);
				whereSql += " and l.id in (" + ids + ")";
			} else {
				whereSql += " and l.id = -1";
			}
		} else if (DocsafeUtility.isApprovalUser(current)) {
			List idList = new ArrayList();
			for (Object id : SetupIniApprovalmessage.getApplystatusApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			for (Object id : SetupIniApprovalmessage.getApplyApprovalApplyId(null, current.getUseruuid(), 1, 10000, false)) {
				idList.add(DocsafeUtility.string2Long(id));
			}
			if (idList.size() > 0) {
				String ids = "";
				for (Object id : idList) {
					ids = ids + id + ",";
				}
				ids = ids.substring(0, ids.length() - 1);
				whereSql += " and l.id in (" + ids + ")";
			} else {
				whereSql += " and l.id = -1";
			}
		}
		// A fetch without criteria has no list: no more filters.
		if (criteriaList == null) return valueList;
		for (Object criteriaObject : criteriaList) {
			Map criteriaMap = (Map) criteriaObject;
			// A nested criteria entry carries the time range: greaterOrEqual on time sets the
			// start, and any other operator on time sets the end.
			if (criteriaMap.get("criteria") != null) {
				Date beginTime = null, endTime = null;
				List<Map> timeList = (List) criteriaMap.get("criteria");
				for (Map time : timeList) {
					if (time.get("fieldName").equals("time")) {
						if (time.get("operator").equals("greaterOrEqual")) {
							beginTime = (Date) time.get("value");
						} else {
							endTime = (Date) time.get("value");
						}
					}
				}
				if (beginTime != null) {
					whereSql += " and l.time >= ?";
					valueList.add(sdf.format(beginTime) + " 00:00:00");
				}
				if (endTime != null) {
					whereSql += " and l.time <= ?";
					valueList.add(sdf.format(endTime) + " 23:59:59");
				}
			} else if (criteriaMap.get("fieldName") != null) {
				// Equality is used for machineid, username, type and status, and a contains match
				// for jxjm, ip, reason and approval_approvalname; unknown field names add nothing.
				if (criteriaMap.get("fieldName").equals("machineid")) {
					whereSql += " and c.id = ?";
					valueList.add(criteriaMap.get("value"));
				} else if (criteriaMap.get("fieldName").equals("jxjm")) {
					whereSql += " and c.jxjm like ?";
					valueList.add("%" + criteriaMap.get("value") + "%");
				} else if (criteriaMap.get("fieldName").equals("ip")) {
					whereSql += " and c.ip like ?";
					valueList.add("%" + criteriaMap.get("value") + "%");
				} else if (criteriaMap.get("fieldName").equals("username")) {
					whereSql += " and u.username = ?";
					valueList.add(criteriaMap.get("value"));
				} else if (criteriaMap.get("fieldName").equals("type")) {
					whereSql += " and l.type = ?";
					valueList.add(criteriaMap.get("value"));
				} else if (criteriaMap.get("fieldName").equals("status")) {
					whereSql += " and l.status = ?";
					valueList.add(criteriaMap.get("value"));
				} else if (criteriaMap.get("fieldName").equals("reason")) {
					whereSql += " and l.reason like ?";
					valueList.add("%" + criteriaMap.get("value") + "%");
				} else if (criteriaMap.get("fieldName").equals("approval_approvalname")) {
					whereSql += " and l.approval_approvalname like ?";
					valueList.add("%" + criteriaMap.get("value") + "%");
				} else if (criteriaMap.get("fieldName").equals("code")) {
					whereSql += " and d.code like ?";
					// code is a prefix match, so the value "01" matches any department code that
					// starts with 01.
					valueList.add(criteriaMap.get("value") + "%");
				}
			}
		}
		return valueList;
	}
}
