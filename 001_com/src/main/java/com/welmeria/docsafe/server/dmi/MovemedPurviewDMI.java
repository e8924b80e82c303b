/*
 * Serves a paged list of user computers joined to their department, filtered by request criteria.
 * Each computer is marked by whether it is linked to a given movemedid in sm_movemedcomputer. The
 * criteria become AND clauses with positional parameters. A count query and a limited data query
 * then share the same where text and values inside one Hibernate transaction. The showtype
 * criterion selects linked rows only, unlinked rows only, or all rows, each labelled "2" (linked)
 * or "3" (not linked).
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class MovemedPurviewDMI {
	private static Logger log = Logger.getLogger(MovemedPurviewDMI.class);

	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) throws Exception {
		DeptPurviewUtil.checkDept(dsRequest);
		String countSql = "select count(u.uid) as num from usercomputer u left join sm_department d on u.deptid = d.id where 1=1 ";
		String dataSql = "select u.uid as id, u.username as username, u.cid as machineid, u.jxjm as jxjm, u.ip as ip, u.mac as movemedid, u.mac as showtype, d.code from usercomputer u left join sm_department d on u.deptid = d.id where 1=1 ";
		String whereSql = "";

		// The request must carry a "criteria" list; without one the loops below throw
		// NullPointerException.
		List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
		List valueList = new ArrayList();
		String movemedids = "";
		int type = 0; // 1：显示所有并标记授权情况，2：显示授权的，3：显示没有授权的
		// The movemedid is found in a first pass so the showtype subqueries in the second pass can
		// bind it whatever order the criteria arrive in; if it is absent it stays the empty
		// string.
		for (Map criteriaMap : criteriaList) {
			if (criteriaMap.get("fieldName") == null)
				continue;
			if (criteriaMap.get("fieldName").equals("movemedid")) {
				movemedids = criteriaMap.get("value").toString();
				break;
			}
		}
		for (Map criteriaMap : criteriaList) {
			if (criteriaMap.get("fieldName") == null)
				continue;
			if (criteriaMap.get("fieldName").equals("machineid")) {
				// Each clause appends exactly one ? and adds one value, which keeps valueList
				// aligned with placeholder order for both queries.
				whereSql += " and u.cid = ?";
				valueList.add(criteriaMap.get("value"));
			} else if (criteriaMap.get("fieldName").equals("jxjm")) {
				whereSql += " and u.jxjm like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("ip")) {
				whereSql += " and u.ip like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("username")) {
				whereSql += " and u.username like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("showtype")) {
				String showType = criteriaMap.get("value").toString();
				if (showType.equals("1")) {
					type = 1;
				} else if (showType.equals("2")) {
					whereSql += " and u.uid in (select userid from sm_movemedcomputer where movemedid = ?)";
					valueList.add(movemedids);
					type = 2;
				} else if (showType.equals("3")) {
					whereSql += " and u.uid not in (select userid from sm_movemedcomputer where movemedid = ?)";
					valueList.add(movemedids);
					type = 3;
				}
			} else if (criteriaMap.get("fieldName").equals("code")) {
				whereSql += " and d.code like ?";
				// Department code matches by prefix only, so code "01" also matches "0102".
				valueList.add(criteriaMap.get("value") + "%");
			}
		}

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
			// A start past the end is pulled back to show up to the last 40 rows. For example,
			// totalRows 25, startRow 50 and endRow 75 give max(-15, 0) = 0 and 25, so the query
			// below uses limit 0 , 25.
			if (startRow > totalRows) {
				startRow = Math.max(totalRows - 40, 0);
			}
			if (endRow > totalRows) {
				endRow = totalRows;
			}

			List datas = new ArrayList();
			if (totalRows > 0) {
				// Paging is appended as "limit offset , count" with count endRow - startRow, and
				// the values are bound again because this is a new query.
				query = session.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
				for (int i = 0; i < valueList.size(); i++) {
					query.setParameter(i, valueList.get(i));
				}
				datas = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				if (type == 1) {
					// For showtype 1 the linked user ids are loaded once, and each row's id is
					// looked up in them.
					List users = session.createSQLQuery("select userid from sm_movemedcomputer where movemedid = ?")
							.setString(0, movemedids).list();
					for (Object data : datas) {
						((Map) data).put("showtype", "3");
						// The id is rebuilt as a BigInteger so it can equal the userid values the
						// native query returns; a row counts as linked only if those values have
						// that type.
						if (users.contains(BigInteger.valueOf(Long.valueOf(((Map) data).get("id").toString())))) {
							((Map) data).put("showtype", "2");
						} else {
							((Map) data).put("showtype", "3");
						}
					}
				} else if (type == 2) {
					for (Object data : datas) {
						((Map) data).put("showtype", "2");
					}
				} else if (type == 3) {
					for (Object data : datas) {
						((Map) data).put("showtype", "3");
					}
				}
			}

			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(datas);
			return dsResponse;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			// The commit runs even after a failure, and a commit error is only printed, so it
			// never replaces the rethrown exception or the returned response.
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
