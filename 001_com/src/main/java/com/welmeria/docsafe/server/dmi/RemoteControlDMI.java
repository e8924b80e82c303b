/*
 * Serves a paged list of bound computers with their user and department, filtered by online state
 * and by field criteria. The field whereSql is reset at the start of fetch. It then receives the
 * machine-id clause for the chosen state, followed by parseCriteria's clauses, whose values come
 * back in placeholder order. A count query and a limited data query then run with the same where
 * text. The active machine ids from ActiveMachines decide both the filter and the status label
 * written into each row.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.background.thread.ActiveMachines;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.SQLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class RemoteControlDMI {

	/**
	 * Searches depth-first through nested criteria lists and returns the first map whose fieldName
	 * is "status", or null if there is none.
	 */
	private Map getStatusCriteria(List<Map> criteriaList) {
		Map statusMap = null;
		for (Map criteriaMap : criteriaList) {
			if (criteriaMap.get("criteria") == null) {
				if (criteriaMap.get("fieldName") != null && criteriaMap.get("fieldName").equals("status")) {
					return criteriaMap;
				}
			} else {
				Map cMap = this.getStatusCriteria((List<Map>) criteriaMap.get("criteria"));
				if (cMap != null) {
					return cMap;
				}
			}
		}
		return statusMap;
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String countSql = "select count(c.id) as num from sm_computer c, sm_user u, sm_department d"
			+ " where c.bindstatus = 1 and c.userid = u.id and u.deptid = d.id ";
	private String dataSql = "select c.id as id, c.id as machineid, c.jxjm as jxjm, c.ip as ip,"
			+ " u.username as username, c.zjzxzj as zjzxzj, c.status as status, c.clientver as clientver,"
			+ " d.code as deptcode, d.name as deptname from sm_computer c, sm_user u, sm_department d"
			+ " where c.bindstatus = 1 and c.userid = u.id and u.deptid = d.id ";

	/**
	 * Holds the where text for a single fetch call: fetch clears it and parseCriteria appends to
	 * it.
	 */
	private String whereSql = "";

	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) {
		this.whereSql = "";
		DeptPurviewUtil.checkDept(dsRequest);
		List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
		Map statusMap = this.getStatusCriteria(criteriaList);

		// The active ids are copied once, so the filter and the per-row labels below use the same
		// snapshot.
		List<Long> activeMachineList = new ArrayList(ActiveMachines.getInstance().getActiveMachines());
		int status = 2; // 1:所有；2：在线；3：离线
		// Without a status criterion the default is online only. The value is compared with the
		// localized labels, so the client must send label text rather than a code.
		if (statusMap == null) {
			this.whereSql += SQLUtil.getMachineInSqlString("and", "c.id", activeMachineList, false);
		} else if (statusMap.get("value").equals(I18nUtil.getI18NString("RemoteControlDMI_all"))) {
			status = 1;
		} else if (statusMap.get("value").equals(I18nUtil.getI18NString("RemoteControlDMI_online"))) {
			this.whereSql += SQLUtil.getMachineInSqlString("and", "c.id", activeMachineList, false);
		} else if (statusMap.get("value").equals(I18nUtil.getI18NString("RemoteControlDMI_offline"))) {
			this.whereSql += SQLUtil.getMachineInSqlString("and", "c.id", activeMachineList, true);
			status = 3;
		}

		// Runs after the status clause is appended, and its returned values are bound from index 0
		// in the order its clauses were added.
		List valueList = this.parseCriteria(criteriaList);

		DSResponse dsResponse = new DSResponse();
		dsResponse.setSuccess();
		long totalRows = 0;
		long startRow = dsRequest.getStartRow();
		long endRow = dsRequest.getEndRow();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);

			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for (int i = 0; i < valueList.size(); i++) {
				query.setParameter(i, valueList.get(i));
			}
			// The count query yields one row with one column, and its text form is parsed as a
			// long.
			totalRows = Long.valueOf(query.list().get(0).toString());
			// A start past the end falls back to the last 40 rows. For example, totalRows 100,
			// startRow 120 and endRow 160 become 60 and 100, giving limit 60 , 40.
			if (startRow > totalRows) {
				startRow = Math.max(totalRows - 40, 0);
			}
			if (endRow > totalRows) {
				endRow = totalRows;
			}

			List datas = new ArrayList();
			if (totalRows > 0) {
				query = session.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
				for (int i = 0; i < valueList.size(); i++) {
					query.setParameter(i, valueList.get(i));
				}
				datas = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			}
			// For "all", each row is labelled online or offline by whether its id, compared as a
			// Long, is in the active snapshot.
			if (status == 1) {
				for (Object data : datas) {
					if (activeMachineList.contains(Long.valueOf(((Map) data).get("id").toString()))) {
						((Map) data).put("status", I18nUtil.getI18NString("RemoteControlDMI_online"));
					} else {
						((Map) data).put("status", I18nUtil.getI18NString("RemoteControlDMI_offline"));
					}
				}
			} else if (status == 2) {
				for (Object data : datas) {
					((Map) data).put("status", I18nUtil.getI18NString("RemoteControlDMI_online"));
				}
			} else if (status == 3) {
				for (Object data : datas) {
					((Map) data).put("status", I18nUtil.getI18NString("RemoteControlDMI_offline"));
				}
			}
			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(datas);
			return dsResponse;
		} catch (Exception e) {
			e.printStackTrace();
			// Any query failure is printed and fetch returns null instead of a response, though
			// the finally block still commits.
			return null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List parseCriteria(List<Map> criteriaList) {
		List valueList = new ArrayList();
		for (Map criteriaMap : criteriaList) {
			if (criteriaMap.get("criteria") != null) {
				Date beginTime = null;
				Date endTime = null;
				List<Map> timeList = (List<Map>) criteriaMap.get("criteria");
				for (Map time : timeList) {
					if (time.get("fieldName").equals("zjzxzj")) {
						// greaterOrEqual sets the start, and any other operator on zjzxzj sets the
						// end.
						if (time.get("operator").equals("greaterOrEqual")) {
							beginTime = (Date) time.get("value");
						} else {
							endTime = (Date) time.get("value");
						}
					}
				}
				if (beginTime != null) {
					this.whereSql += " and c.zjzxzj >= ?";
					// Both bounds are widened to whole days, so picking the same date for start
					// and end covers that day from 00:00:00 to 23:59:59.
					valueList.add(sdf.format(beginTime) + " 00:00:00");
				}
				if (endTime != null) {
					this.whereSql += " and c.zjzxzj <= ?";
					valueList.add(sdf.format(endTime) + " 23:59:59");
				}
				continue;
			}
			if (criteriaMap.get("fieldName") == null)
				continue;
			if (criteriaMap.get("fieldName").equals("machineid")) {
				this.whereSql += " and c.id = ?";
				valueList.add(criteriaMap.get("value"));
			} else if (criteriaMap.get("fieldName").equals("jxjm")) {
				this.whereSql += " and c.jxjm like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("ip")) {
				this.whereSql += " and c.ip like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("username")) {
				// Username must match exactly, unlike the like matches used on the other text
				// fields.
				this.whereSql += " and u.username = ?";
				valueList.add(criteriaMap.get("value"));
			} else if (criteriaMap.get("fieldName").equals("clientver")) {
				this.whereSql += " and c.clientver like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("code")) {
				this.whereSql += " and d.code like ?";
				// Department code is a prefix match, so "01" also matches "0102".
				valueList.add(criteriaMap.get("value") + "%");
			}
		}
		return valueList;
	}
}
