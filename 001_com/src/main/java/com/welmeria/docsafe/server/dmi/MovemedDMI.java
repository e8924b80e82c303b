/*
 * Answers paged, filtered fetches of sm_movemed rows joined to sm_department by department code.
 * fetch first calls DeptPurviewUtil.checkDept on the request. It then builds one WHERE fragment
 * and a matching list of positional parameters from the criteria. A count query sizes the result,
 * the requested row window is clamped to that count, and a data query with the same fragment and
 * parameters returns one page as maps.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class MovemedDMI {
	
	/**
	 * Formats only the day; fetch appends the time of day to build inclusive bounds.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public DSResponse fetch(DSRequest dsRequest) {
		DeptPurviewUtil.checkDept(dsRequest);
		
		String tempCountSql = "select count(distinct(l.id)) as num from sm_movemed l left join sm_department d on l.depid = d.code where 1=1 ";
		String tempDataSql = "select distinct(l.id) as id, l.uuid, l.time, l.label, l.serialno, l.size, l.keeper, l.dense, l.type, d.code from sm_movemed l left join sm_department d on l.depid = d.code where 1=1 ";
		String tempWhereSql = "";
		// Nested entries that carry their own "criteria" list are read as a date range on time.
		// All other entries are single field filters.
		List<Map> tmpcriterias = (List<Map>)dsRequest.getCriteria().get("criteria");
		List valueList = new ArrayList();
		for (Map tmpcriteria : tmpcriterias) { 
			if (tmpcriteria.get("criteria") != null){
				//日期区间条件
				Date d1 = null;
				Date d2 = null;
				List<Map> timecriterias = (List<Map>)tmpcriteria.get("criteria");
				for (Map timecriteria : timecriterias) { 
					if (timecriteria.get("fieldName").equals("time")){
						// greaterOrEqual sets the lower bound; any other operator on time sets the
						// upper bound.
						if (timecriteria.get("operator").equals("greaterOrEqual")){ 
							d1 = (Date) timecriteria.get("value");
						}else{
							d2 = (Date) timecriteria.get("value");
						}
					}
				}
				if (d1 != null){
					tempWhereSql += " and l.time >= ?";
					// The lower bound starts at 00:00:00 and the upper bound ends at 23:59:59, so
					// both end days are included in full.
					valueList.add(sdf.format(d1) + " 00:00:00");
				}
				if (d2 != null){
					tempWhereSql += " and l.time <= ?";
					valueList.add(sdf.format(d2) + " 23:59:59");
				}
			}else{
				// Entries without a fieldName are skipped, and field names not listed below add no
				// condition.
				if (tmpcriteria.get("fieldName") == null) continue;//只处理fieldName不为空的条件
				if (tmpcriteria.get("fieldName").equals("label")){
					tempWhereSql += " and l.label like ?";
					valueList.add("%" + tmpcriteria.get("value") + "%");
				}else if (tmpcriteria.get("fieldName").equals("serialno")){
					tempWhereSql += " and l.serialno like ?";
					valueList.add("%" + tmpcriteria.get("value") + "%");
				}else if (tmpcriteria.get("fieldName").equals("size")){
					tempWhereSql += " and l.size = ?";
					valueList.add(tmpcriteria.get("value"));
				}else if (tmpcriteria.get("fieldName").equals("keeper")){
					tempWhereSql += " and l.keeper like ?";
					valueList.add("%" + tmpcriteria.get("value") + "%");
				}else if (tmpcriteria.get("fieldName").equals("dense")){
					tempWhereSql += " and l.dense = ?";
					valueList.add(tmpcriteria.get("value"));
				}else if (tmpcriteria.get("fieldName").equals("type")){
					tempWhereSql += " and l.type = ?";
					valueList.add(tmpcriteria.get("value"));
				}else if (tmpcriteria.get("fieldName").equals("code")){
					tempWhereSql += " and d.code like ?";
					// Prefix match, so a department code selects itself and every code that starts
					// with it. Label, serialno and keeper use substring matches instead.
					valueList.add(tmpcriteria.get("value") + "%");
				}
			}			
		}
		
		DSResponse dsResponse = new DSResponse();
		dsResponse.setSuccess();
		long startRow = 0, endRow = 0, totalRows = 0;
		List result = null;
		startRow = dsRequest.getStartRow();
		endRow = dsRequest.getEndRow();		
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(tempCountSql + tempWhereSql);
			// Parameters bind by 0-based position in the order their "?" were appended. The same
			// list serves both queries, so the fragment and the list must grow together.
			for(int i = 0; i < valueList.size(); i++){query.setParameter(i, valueList.get(i));}
			List listNum = query.list();
			totalRows = Long.valueOf(listNum.get(0).toString());
			// A window starting past the end is pulled back to the last 40 rows. Example: total 100
			// and request 120–160 gives start 60, end 100; total 25 and request 50–100 gives start 0,
			// end 25.
			if (startRow > totalRows){
				startRow = Math.max(totalRows - 40, 0);
			}
			if (endRow > totalRows){
				endRow = totalRows;
			}
			result = new ArrayList();
			if (totalRows > 0) {
				// The window goes into a LIMIT offset, count clause. Example: start 60 and end 100
				// give "limit 60 , 40".
				query = session.createSQLQuery(tempDataSql + tempWhereSql + " limit " + startRow + " , " + (endRow-startRow));
				for(int i = 0; i < valueList.size(); i++){query.setParameter(i, valueList.get(i));}
				result = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
			}
			// The response reports the clamped start and end, not the requested ones.
			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(result);			
		} catch (Exception e) {
			// Any query failure is logged and passed on to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				// Runs after failures too, ending the read transaction by commit either way.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dsResponse;
	}
}
