/*
 * Builds and runs a filtered native SQL query over sm_computer for the IP/MAC export.
 * parseCriteria turns the request's criteria into " and ..." clauses, written into the whereSql
 * field, plus a list of values in the same order. A count query runs first, and the row query runs
 * only when the count is above zero. Both queries bind the same values by position. whereSql is
 * instance state reset at each call, so one instance must not serve two calls at once.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

/**
 * 获取mac和ip信息.
 * 
 */
public class ComputerDMI {

	/**
	 * "where 1=1" lets every filter be appended as " and ...", with no check for whether it is the
	 * first one.
	 */
	private String countSql = "select count(id) as num from sm_computer where 1=1 ";
	private String dataSql = "select id, jxjm, ipmacdisplay, ipmac from sm_computer where 1=1 ";
	private String whereSql = "";

	@SuppressWarnings("unchecked")
	public DSResponse ipMacExport(DSRequest dsRequest) throws Exception {
		whereSql = "";
		List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");

		DSResponse response = new DSResponse();
		List valueList = parseCriteria(criteriaList);

		Transaction trx = HibernateDataSource.startTransaction();

		try {

			Session session = HibernateDataSource.getTransactionSession(trx);

			// Values are bound as positional parameters starting at 0, in the order parseCriteria
			// added them.
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for (int i = 0; i < valueList.size(); i++) {
				query.setParameter(i, valueList.get(i));
			}
			List results = new ArrayList();
			// Read through toString because the numeric type a native count returns varies by
			// database driver.
			Long count = Long.valueOf(query.list().get(0).toString());
			if (count > 0) {
				query = session.createSQLQuery(dataSql + whereSql);
				for (int i = 0; i < valueList.size(); i++) {
					query.setParameter(i, valueList.get(i));
				}
				// Each row becomes a Map keyed by column name: id, jxjm, ipmacdisplay, ipmac.
				results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			}
			response.setData(results);
			response.setSuccess();
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Committed even when a query failed; the query's exception is still rethrown from
				// the catch.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return response;
	}
	
	/**
	 * For [{fieldName:"jxjm", value:"ab"}] it appends " and jxjm like ?" and returns ["%ab%"].
	 * Criteria with no fieldName or an unknown one are ignored, and a null list gives no filter.
	 */
	private List parseCriteria(List<Map> criteriaList) {
		List valueList = new ArrayList();
		if (criteriaList == null) {
			return valueList;
		}
		for (Map criteriaMap : criteriaList) {
			if(criteriaMap.get("fieldName") == null){
				continue;
			}
			// id is the only exact match; the other fields use a contains match with % on both
			// sides.
			if (criteriaMap.get("fieldName").equals("id")) {
				whereSql += " and id = ?";
				valueList.add(criteriaMap.get("value"));
			} else if (criteriaMap.get("fieldName").equals("jxjm")) {
				whereSql += " and jxjm like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("ipmacdisplay")) {
				whereSql += " and ipmacdisplay like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if (criteriaMap.get("fieldName").equals("ipmac")) {
				whereSql += " and ipmac like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			}
		}
		return valueList;
	}

}
