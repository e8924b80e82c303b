/*
 * Serves system log rows for a data-source screen in three ways: a paged fetch with a total count,
 * a full export whose values are turned into display text, and a delete of every row that matches
 * the filter. Each public method first empties the shared whereSql field and then calls
 * parseCriteria. parseCriteria appends filter clauses to whereSql and returns the bind values in
 * the same order as its placeholders. That text is then appended to the count, data or id query.
 * The logged-in user narrows the rows further: "security" sees only rows whose username is
 * 'audit', and "audit" sees every other row.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityUser;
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

public class LogSyslogDMI {
	/**
	 * Keeps only the day part of a date; parseCriteria appends the time of day itself.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * The computer join matches an exact ip or one inside a comma list, so one log row can join
	 * several computers; count(distinct) and "group by l.id" keep one per log row.
	 */
	private String countSql = "select count(distinct(l.id)) as num from sm_syslog l " +
			"left join sm_computer c on (c.ip = l.ip or c.ip like concat('%, ',l.ip) " +
			"or c.ip like concat(l.ip, ',%')) " +
			"left join sm_user u on c.userid = u.id " +
			"left join sm_department d on u.deptid = d.id " +
			"where 1=1 ";
	
	/**
	 * Each column alias becomes a map key in the rows that fetch and export return.
	 */
	private String dataSql = "select distinct(l.id) as id, l.actiontime, l.ip, l.username, l.actiontype," +
			"l.actiondesc,l.actionlevel,c.id as machineid , c.jxjm,u.username as name, d.code, d.name as deptname" +
			" from sm_syslog l " +
			"left join sm_computer c on (c.ip = l.ip or c.ip like concat('%, ',l.ip) " +
			"or c.ip like concat(l.ip, ',%')) " +
			"left join sm_user u on c.userid = u.id " +
			"left join sm_department d on u.deptid = d.id " +
			"where 1=1 ";
	
	/**
	 * Holds the filter text built by parseCriteria; it must be reset before each call, or clauses
	 * from an earlier request would pile up and no longer match the value list.
	 */
	private String whereSql = "";
	
	/**
	 * Runs the count query first, then the data query for the requested window, both under one
	 * transaction that is committed in finally.
	 */
	public DSResponse fetch(DSRequest dsRequest) {
		whereSql = "";
		
		// Each entry is either a nested criteria list holding the actiontime bounds or a single
		// field criterion.
		List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
		List valueList = parseCriteria(dsRequest, criteriaList);		
		DSResponse dsResponse = new DSResponse();
    	dsResponse.setSuccess();
    	
    	long totalRows = 0;
		long startRow = dsRequest.getStartRow();
    	long endRow = dsRequest.getEndRow();
    			
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			// Parameters are bound by position, in the order parseCriteria added them.
			for(int i = 0; i < valueList.size(); i++){
	    		query.setParameter(i, valueList.get(i));
	    	}
			
			// The count comes back as one row, and parsing its text accepts whatever numeric type
			// the driver returns.
			totalRows = Long.valueOf(query.list().get(0).toString());
			
			// A window starting past the end is moved back to the last 40 rows, floored at 0; e.g.
			// total 100 and rows 120-160 give start 60 and end 100, total 25 and rows 50-75 give 0
			// and 25.
			if (startRow>totalRows) {
                startRow = Math.max(totalRows - 40, 0);
            }
            if (endRow > totalRows) {
                endRow = totalRows;
            }
            List results = new ArrayList();
			if (totalRows > 0) {
                // The limit takes an offset and a row count, e.g. start 60 and end 100 give "limit
                // 60 , 40"; "group by l.id" keeps one row per log entry.
                query = session.createSQLQuery(dataSql + whereSql + " group by l.id limit " + startRow + " , " + (endRow-startRow));
                for(int i = 0; i < valueList.size(); i++){
    	    		query.setParameter(i, valueList.get(i));
    	    	}
                // Each result row becomes a map keyed by column alias.
                results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
                
            }
			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(results);
			
			return dsResponse;
		} catch (Exception e) {
			// Any failure is wrapped in a RuntimeException, and the finally block still commits.
			throw new RuntimeException(e);
		} finally {
			try {
				// Commit runs on success and on failure alike; a commit error is printed, not
				// thrown.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same filters as fetch, but reads the criteria from the request values, loads every
	 * match without paging and rewrites fields for display.
	 */
	public DSResponse export(DSRequest dsRequest) throws Exception {
		whereSql = "";
		
		List<Map> criteriaList = (List<Map>) dsRequest.getValues().get("criteria");
		
		DSResponse dsResponse = new DSResponse();
		List valueList = parseCriteria(dsRequest, criteriaList);		
    	
    	long totalRows = 0;
    			
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(countSql + whereSql);
			for(int i = 0; i < valueList.size(); i++){
	    		query.setParameter(i, valueList.get(i));
	    	}
			
			totalRows = Long.valueOf(query.list().get(0).toString());
			
            List results = new ArrayList();
			if (totalRows > 0) {
                query = session.createSQLQuery(dataSql + whereSql + " group by l.id");
                for(int i = 0; i < valueList.size(); i++){
    	    		query.setParameter(i, valueList.get(i));
    	    	}
                results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
                for(Object valueObject : results) {
                	Map mapValue = (Map) valueObject;
                	// The time becomes text, and the type and level codes are replaced by their
                	// display values from the named code lists.
                	mapValue.put("actiontime", ExportUtil.getDateTimeStr((Date) mapValue.get("actiontime")));
                	mapValue.put("actiontype", ExportUtil.getCodeValue(mapValue.get("actiontype"), "operatelogtype"));
                	mapValue.put("actionlevel", ExportUtil.getCodeValue(mapValue.get("actionlevel"), "operateloglevel"));
                	// The department code column is overwritten with the department name.
                	mapValue.put("code", mapValue.get("deptname"));
                }
            }
			
			dsResponse.setData(results);
			dsResponse.setSuccess();
			
			return dsResponse;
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
	 * Selects the ids that match the filter, then deletes those rows by id lists in the same
	 * transaction.
	 */
	public DSResponse delete(DSRequest dsRequest) throws Exception {
		whereSql = "";
		
		List<Map> criteriaList = (List<Map>) dsRequest.getValues().get("criteria");
		
		DSResponse dsResponse = new DSResponse();
		List valueList = parseCriteria(dsRequest, criteriaList);		
    	    			
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			// Uses the same joins and filter as countSql but returns each matching id.
			String strSql = "select distinct(l.id) as num from sm_syslog l " +
					"left join sm_computer c on (c.ip = l.ip or c.ip like concat('%, ',l.ip) " +
					"or c.ip like concat(l.ip, ',%')) " +
					"left join sm_user u on c.userid = u.id " +
					"left join sm_department d on u.deptid = d.id " +
					"where 1=1 ";
			
			String deleteSql = "delete from sm_syslog where id in"; 
			
			Session session = HibernateDataSource.getTransactionSession(trx);
			SQLQuery query = session.createSQLQuery(strSql + whereSql);
			for(int i = 0; i < valueList.size(); i++){
	    		query.setParameter(i, valueList.get(i));
	    	}
			
			List<String> list = new ArrayList<String>();
			// The ids are kept as text so they can be joined into the "in" list.
			for(Object obj : query.list()) {
				list.add(obj.toString());
			}
			
			// delete in batches of 100 ids; the trailing -1 closes the comma list
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < list.size(); i++) {
				sb.append(list.get(i) + ",");
				// With 250 ids, statements run after the 100th and the 200th id, and the last 50
				// are left for the step after the loop.
				if((i+1) % 100 == 0) {
					query = session.createSQLQuery(deleteSql + "(" + sb + "-1)");
					query.executeUpdate();
					sb.delete(0,sb.length());
				}
			}
			
			// The leftover batch is empty when the id count is zero or a multiple of 100, and then
			// no statement runs.
			if(sb.length() > 0) {
				query = session.createSQLQuery(deleteSql + "(" + sb + "-1)");
				query.executeUpdate();
			}
			
			return dsResponse;
		} catch (Exception e) {
			e.printStackTrace();
			// After a rollback, trx is set to null so the finally block does not commit it.
			HibernateDataSource.rollbackTransaction(trx);
			trx = null;
			throw e;
		} finally {
			try {
				if(trx != null)
					HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requires a "user" attribute in the HTTP session. Appends clauses to whereSql and returns the
	 * values for its placeholders.
	 */
	private List parseCriteria(DSRequest dsRequest, List<Map> criteriaList) {
		EntityUser user = (EntityUser) dsRequest.getHttpServletRequest().getSession().getAttribute("user");
		String userName = user.getUsername();
		// These role filters are literal text and add no bind values.
		if(userName.equals("security")) {
			whereSql += " and l.username = 'audit'";
		} else if(userName.equals("audit")) {
			whereSql += " and l.username != 'audit'";
		}
		
		List valueList = new ArrayList();
		for(Map criteriaMap : criteriaList) {
			if(criteriaMap.get("criteria") != null) {
				Date beginTime = null;
				Date endTime = null;
				// Within the nested list, greaterOrEqual on actiontime sets the start, and any
				// other operator on actiontime sets the end.
				List<Map> time = (List<Map>)criteriaMap.get("criteria");
				for(Map map : time) {
					if(map.get("fieldName").equals("actiontime")) {
						if(map.get("operator").equals("greaterOrEqual")) {
							beginTime = (Date)map.get("value");
						} else {
							endTime = (Date)map.get("value");
						}
					}
				}
				// The start is widened to 00:00:00 and the end to 23:59:59 of its day, so the
				// range covers whole days.
				if(beginTime != null) {
					whereSql += " and l.actiontime >= ?";
					valueList.add(sdf.format(beginTime) + " 00:00:00");
				}
				if(endTime != null) {
					whereSql += " and l.actiontime <= ?";
					valueList.add(sdf.format(endTime) + " 23:59:59");
				}
			} else if(criteriaMap.get("fieldName") == null) {
				continue;
			} else if(criteriaMap.get("fieldName").equals("ip")) {
				// ip, actiondesc and jxjm match anywhere in the text, code matches as a prefix,
				// and the other fields must match exactly.
				whereSql += " and l.ip like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if(criteriaMap.get("fieldName").equals("username")) {
				whereSql += " and l.username = ?";
				valueList.add(criteriaMap.get("value"));
			} else if(criteriaMap.get("fieldName").equals("actiontype")) {
				whereSql += " and l.actiontype = ?";
				valueList.add(criteriaMap.get("value"));
			} else if(criteriaMap.get("fieldName").equals("actiondesc")) {
				whereSql += " and l.actiondesc like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if(criteriaMap.get("fieldName").equals("actionlevel")) {
				whereSql += " and l.actionlevel = ?";
				valueList.add(criteriaMap.get("value"));
			} else if(criteriaMap.get("fieldName").equals("machineid")) {
				whereSql += " and c.id = ?";
				valueList.add(criteriaMap.get("value"));
			} else if(criteriaMap.get("fieldName").equals("jxjm")) {
				whereSql += " and c.jxjm like ?";
				valueList.add("%" + criteriaMap.get("value") + "%");
			} else if(criteriaMap.get("fieldName").equals("name")) {
				whereSql += " and u.username = ?";
				valueList.add(criteriaMap.get("value"));
			} else if(criteriaMap.get("fieldName").equals("code")) {
				whereSql += " and d.code like ?";
				valueList.add(criteriaMap.get("value") + "%");
			}
		}
		
		// The list holds one value for each "?" appended to whereSql, in the same order.
		return valueList;
	}
}
