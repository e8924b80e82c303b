/*
 * Serves paged fetch, full export and bulk delete of run-log rows joined to their computer, user
 * and department rows. Each public method resets the shared whereSql field, calls
 * DeptPurviewUtil.checkDept on the request, then has parseCriteria append "and ... ?" conditions
 * to whereSql and return the values to bind in the same order. Every query is the fixed join SQL
 * plus whereSql, with values bound by position. Work runs in a HibernateDataSource transaction
 * that is committed in a finally block, except that delete rolls back on failure.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.ExportUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class LogRunDMI {

    /**
     * Formats criteria dates to day precision; parseCriteria then adds the time of day itself.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Ends with a trailing space so the " and ..." fragments from whereSql can be appended
     * directly.
     */
    private String countSql = "select count(l.id) as num from log_run l, sm_computer c, sm_user u, sm_department d " +
		    "where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";

    /**
     * The column aliases become the keys of each row map returned by fetch and export.
     */
    private String dataSql = "select l.id, l.time, c.id as machineid, c.jxjm, c.ip, u.username, l.descr, l.type, l.level, d.code, d.name as deptname " +
		    "from log_run l,sm_computer c , sm_user u, sm_department d " +
    		"where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";

    /**
     * Accumulates conditions across parseCriteria calls, so each public method must clear it
     * before parsing.
     */
    private String whereSql = "";

    public DSResponse fetch(DSRequest dsRequest) {
	    whereSql = "";
	    DeptPurviewUtil.checkDept(dsRequest);
	    // fetch reads criteria from getCriteria(), while export and delete read them from
	    // getValues().
	    List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
	    List valueList = parseCriteria(criteriaList);

	    DSResponse dsResponse = new DSResponse();
	    dsResponse.setSuccess();

	    long startRow = dsRequest.getStartRow();
	    long endRow = dsRequest.getEndRow();

	    Transaction trx = HibernateDataSource.startTransaction();

	    try {
		    Session session = HibernateDataSource.getTransactionSession(trx);
		    SQLQuery query = session.createSQLQuery(countSql+this.whereSql);
		    for(int i=0;i<valueList.size();i++) {
			    query.setParameter(i, valueList.get(i));
		    }

		    // The count query returns one row with one value, parsed through its string form.
		    long totalRows = Long.valueOf(query.list().get(0).toString());
		    // A start past the end moves back to the last 40 rows, floored at 0: total 100 and
		    // start 150 give 60, while total 25 gives 0.
		    if (startRow > totalRows) {
		        startRow = Math.max(totalRows - 40, 0);
		    }
		    if (endRow > totalRows) {
		        endRow = totalRows;
		    }

		    List data =  new ArrayList();
		    if(totalRows>0){
			    // Uses the "limit offset , count" form; start 20 and end 60 give "limit 20 , 40".
			    query = session.createSQLQuery(dataSql+this.whereSql+" limit "+startRow+" , "+(endRow-startRow));

			    for(int i=0;i<valueList.size();i++) {
			    	query.setParameter(i, valueList.get(i));
			    }

			    // ALIAS_TO_ENTITY_MAP turns each row into a Map keyed by the select aliases.
			    data = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
		    }

		    dsResponse.setTotalRows(totalRows);
		    dsResponse.setStartRow(startRow);
		    dsResponse.setEndRow(endRow);
		    dsResponse.setData(data);

	    } catch(Exception e) {
    	    // The finally block still commits the transaction after this rethrow.
    	    throw new RuntimeException(e);
    	} finally {
        	try {
            	// A failed commit is only printed, so the response is still returned.
            	HibernateDataSource.commitTransaction(trx);
        	} catch (Exception e) {
				e.printStackTrace();
        	}
	    }
	    return dsResponse;
    }

    public DSResponse export(DSRequest dsRequest) throws Exception {
	    whereSql = "";
	    DeptPurviewUtil.checkDept(dsRequest);
	    List<Map> criteriaList = (List<Map>) dsRequest.getValues().get("criteria");

	    DSResponse response = new DSResponse();

	    List valueList = parseCriteria(criteriaList);

	    long totalRows = 0;

	    Transaction trx = HibernateDataSource.startTransaction();

	    try {

		    Session session = HibernateDataSource.getTransactionSession(trx);

		    SQLQuery query = session.createSQLQuery(countSql + this.whereSql);
		    for (int i = 0; i < valueList.size(); i++) {
		        query.setParameter(i, valueList.get(i));
		    }

		    totalRows = Long.valueOf(query.list().get(0).toString());

		    List data = new ArrayList();
		    if (totalRows > 0) {
		        // No limit here, so export returns every matching row.
		        query = session.createSQLQuery(dataSql + this.whereSql);
		        for (int i = 0; i < valueList.size(); i++) {
		            query.setParameter(i, valueList.get(i));
		        }
		        data = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
		        for (Object valueObject : data) {
		            Map map = (Map)valueObject;
		            // Replaces raw values with display text: a formatted time, and type and level
		            // looked up under the "runlogtype" and "runloglevel" code keys.
		            map.put("time", ExportUtil.getDateTimeStr((Date)map.get("time")));
		            map.put("type", ExportUtil.getCodeValue(map.get("type"), "runlogtype"));
		            map.put("level", ExportUtil.getCodeValue(map.get("level"), "runloglevel"));
		            // The exported code column shows the department name instead of the code.
		            map.put("code", map.get("deptname"));
		        }
		    }
		    response.setData(data);
		    response.setSuccess();
		} catch(Exception e) {
		    throw e;
		} finally {
		    try {
		        HibernateDataSource.commitTransaction(trx);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
    	return response;
    }

    public DSResponse delete(DSRequest dsRequest) throws Exception {
	    whereSql = "";
	    DeptPurviewUtil.checkDept(dsRequest);
	    List<Map> criteriaList = (List<Map>) dsRequest.getValues().get("criteria");

	    DSResponse response = new DSResponse();

	    List valueList = parseCriteria(criteriaList);

	    Transaction trx = HibernateDataSource.startTransaction();
	    try {
		    Session session = HibernateDataSource.getTransactionSession(trx);

		    // Uses the same joins and filters as fetch, so only rows fetch would show are deleted.
		    String selectSql = "select l.id as num from log_run l, sm_computer c, sm_user u, sm_department d " +
	                "where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";

		    String delteSql = "delete from log_run where id in";

		    SQLQuery query = session.createSQLQuery(selectSql + this.whereSql);
		    for (int i = 0; i < valueList.size(); i++) {
		        query.setParameter(i, valueList.get(i));
		    }
		    List<String> logList = new ArrayList();
		    for (Object logObj : query.list()) {
		        logList.add(logObj.toString());
		    }

		    // delete in batches of 100 ids; the trailing -1 closes the comma list
		    StringBuffer sb = new StringBuffer();
		    for (int i = 0; i < logList.size(); i++) {
		        sb.append(logList.get(i)+ ",");
		        // Flushes every 100 ids. For 250 ids, deletes run at i = 99 and 199, and the
		        // remaining 50 are deleted after the loop.
		        if ((i + 1) % 100 == 0) {
		            // The trailing comma from the last append is closed by -1, giving a
		            // well-formed "in (...)" list.
		            session.createSQLQuery(delteSql + "("+sb+"-1)").executeUpdate();
		            sb.delete(0, sb.length());
		        }
		    }
		    if(sb.length()>0){
		    	 session.createSQLQuery(delteSql + "("+sb+"-1)").executeUpdate();
		    }

	    } catch(Exception e) {
	    	e.printStackTrace();
	    	// Setting trx to null after the rollback stops the finally block from committing.
	    	HibernateDataSource.rollbackTransaction(trx);
	    	trx = null;
	        throw e;
	    } finally {
	        try {
	            if(trx!=null) HibernateDataSource.commitTransaction(trx);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
    	return response;
    }

    // appends conditions to whereSql and returns the bound values in placeholder order
    private List parseCriteria(List<Map> criteriaList) {
	    List valueList = new ArrayList();
	    // criteriaList must not be null, or the for-each throws NullPointerException.
	    for (Map criteriaMap : criteriaList) {
	    	// An entry holding a nested criteria list is a time range. Its nested entries must
	    	// each have a fieldName.
	    	if (criteriaMap.get("criteria") != null) {
	    		Date beginTime = null;
	    		Date endTime = null;

    	        List<Map> timeList = (List<Map>) criteriaMap.get("criteria");
    	        for (Map time : timeList) {
    	            if (time.get("fieldName").equals("time")) {
    	                // Any operator other than greaterOrEqual on time is taken as the upper
    	                // bound.
    	                if (time.get("operator").equals("greaterOrEqual")) {
    	                    beginTime = (Date) time.get("value");
    	                } else {
    	                    endTime = (Date) time.get("value");
    	                }
    	            }
    	        }
    	        if (beginTime != null) {
                	// Widens the bounds to whole days: a begin and end on the same date cover
                	// 00:00:00 to 23:59:59 of that date.
                	whereSql += " and l.time >= ?";
                	valueList.add(sdf.format(beginTime) + " 00:00:00");
    	        }
    	        if (endTime != null) {
    	            whereSql += " and l.time <= ?";
    	            valueList.add(sdf.format(endTime) + " 23:59:59");
    	        }

    	    }else if(criteriaMap.get("fieldName") == null){
    	    	continue;
    	    }else if (criteriaMap.get("fieldName").equals("machineid")) {
	            whereSql += " and c.id = ?";
	            valueList.add(criteriaMap.get("value"));
	        } else if (criteriaMap.get("fieldName").equals("jxjm")) {
	            // Like filters wrap the value in % for a substring match.
	            whereSql += " and c.jxjm like ?";
	            valueList.add("%"+criteriaMap.get("value")+"%");
	        }  else if (criteriaMap.get("fieldName").equals("ip")) {
            whereSql += " and c.ip like ?";
            valueList.add("%"+criteriaMap.get("value")+"%");
	        } else if (criteriaMap.get("fieldName").equals("username")) {
	            whereSql += " and u.username = ?";
	            valueList.add(criteriaMap.get("value"));
	        } else if (criteriaMap.get("fieldName").equals("descr")) {
	            whereSql += " and l.descr like ?";
	            valueList.add("%"+criteriaMap.get("value")+"%");
	        } else if (criteriaMap.get("fieldName").equals("type")) {
	            whereSql += " and l.type = ?";
	            valueList.add(criteriaMap.get("value"));
	        } else if (criteriaMap.get("fieldName").equals("level")) {
	            whereSql += " and l.level = ?";
	            valueList.add(criteriaMap.get("value"));
	        } else if (criteriaMap.get("fieldName").equals("code")) {
                whereSql += " and d.code like ?";
                // The department code filter matches by prefix only, with % on the right.
                valueList.add(criteriaMap.get("value")+"%");
	        }


	    }
	    return valueList;
    }
}
