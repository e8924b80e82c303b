/*
 * Serves paged queries, full exports and bulk deletes over print-log rows joined to computer, user
 * and department tables. Each public method first clears the shared whereSql field and runs
 * DeptPurviewUtil.checkDept on the request. It then calls parseCriteria, which appends " and ..."
 * clauses to whereSql and returns their parameter values in the same order. The count, data or id
 * query is built by joining a base SQL string with whereSql, binding those values by position
 * inside a Hibernate transaction that a finally block ends. Because whereSql is an instance field,
 * parseCriteria must run after the reset and before the queries in the same call.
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

public class LogPrintDMI {

	/**
	 * Turns criterion dates into day strings, to which parseCriteria appends a start-of-day or
	 * end-of-day time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Uses the same FROM list and join conditions as dataSql, so whereSql clauses that use the
	 * aliases l, c, u and d fit both queries.
	 */
	private String countSql="select count(l.id) as num from log_print l,sm_computer c , sm_user u, sm_department d where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";

	/**
	 * Column aliases become map keys through ALIAS_TO_ENTITY_MAP, and export rewrites the time,
	 * status and code entries of those maps.
	 */
	private String dataSql="select l.id, l.time, c.id as machineid, c.jxjm, c.ip, u.username, l.documentname, l.printername, l.machinename, "
            + "l.username as printusername, l.status, l.totalpages, l.pagesprinted, l.filesize, l.sharename, l.portname, l.windowsuser, "
            + "d.code, d.name as deptname "
            + "from log_print l,sm_computer c , sm_user u, sm_department d "
            + "where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";

	/**
	 * Holds the clauses built by the latest parseCriteria call; each public method empties it
	 * first so clauses from an earlier request are not repeated.
	 */
	private String whereSql="";

	public DSResponse fetch(DSRequest request){
		
		//重置whereSql
		whereSql="";

		//部门权限控制
		DeptPurviewUtil.checkDept(request);

		// fetch reads the criteria list from the request criteria, while export and delete read it
		// from the request values.
		List<Map> fieldList=(List<Map>) request.getCriteria().get("criteria");

		List conditionList=parseCriteria(fieldList);

		DSResponse dsResponse=new DSResponse();
		dsResponse.setSuccess();

		long total=0;
		long startRow= request.getStartRow();
		long endRow=request.getEndRow();
        Transaction trx = HibernateDataSource.startTransaction();
        try {
            Session s = HibernateDataSource.getTransactionSession(trx);

            // Binding starts at index 0 in the order parseCriteria appended clauses and values, so
            // each "?" gets its matching value.
            SQLQuery query = s.createSQLQuery(countSql + whereSql);
            for (int i = 0; i < conditionList.size(); i++) {
                query.setParameter(i, conditionList.get(i));
            }
            // The count is read from the first row and parsed through toString, so any numeric
            // type the driver returns works.
            total = Long.valueOf(query.list().get(0).toString());
            // A window starting past the end is moved back to show up to the last 40 rows; for
            // example, with startRow 100, a total of 25 gives max(-15, 0) = 0, and a total of 300
            // leaves startRow at 100.
            if (startRow > total) {
                startRow = Math.max(total - 40, 0);
            }

            // With a total of 25 and rows 0 to 75 requested, endRow becomes 25 and the data query
            // ends with "limit 0 , 25".
            if (endRow > total) {
                endRow = total;
            }
            List list = new ArrayList();
            // When the count is zero the data query is skipped and an empty list is returned with
            // a total of 0.
            if (total > 0) {
                query = s.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
                for (int i = 0; i < conditionList.size(); i++) {
                    query.setParameter(i, conditionList.get(i));
                }
                list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
            }

            dsResponse.setTotalRows(total);
            dsResponse.setStartRow(startRow);
            dsResponse.setEndRow(endRow);
            dsResponse.setData(list);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // The commit runs on both success and failure, because only this block ends the
                // transaction; a commit error is printed and not rethrown.
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return dsResponse;

	}
	
	
	public DSResponse export(DSRequest request) throws Exception{
		
		//重置whereSql
		whereSql="";
		DeptPurviewUtil.checkDept(request);

		List<Map> fieldList=(List<Map>) request.getValues().get("criteria");
		DSResponse dsResponse=new DSResponse();
		List conditionList=parseCriteria(fieldList);

        long total=0;
        Transaction trx = HibernateDataSource.startTransaction();
        try {
            Session s = HibernateDataSource.getTransactionSession(trx);

            SQLQuery query = s.createSQLQuery(countSql + whereSql);
            for (int i = 0; i < conditionList.size(); i++) {
                query.setParameter(i, conditionList.get(i));
            }
            List list = new ArrayList();
            total = Long.valueOf(query.list().get(0).toString());
            if (total > 0) {
                // No limit clause is added here, so export loads every matching row.
                query = s.createSQLQuery(dataSql + whereSql);
                for (int i = 0; i < conditionList.size(); i++) {
                    query.setParameter(i, conditionList.get(i));
                }
                list = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
                for (Object aList : list) {
                    Map map = (Map) aList;
                    // Raw time and status values are replaced by a formatted string and by the
                    // text looked up under "logprintstatus", so the exported maps no longer hold
                    // the original values.
                    map.put("time", ExportUtil.getDateTimeStr((Date) map.get("time")));
                    map.put("status", ExportUtil.getCodeValue(map.get("status"), "logprintstatus"));
                    // The exported code column carries the department name instead of the
                    // department code.
                    map.put("code", map.get("deptname"));
                }
            }
            dsResponse.setData(list);

            dsResponse.setSuccess();
	    
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return dsResponse;
	}

	public DSResponse delete(DSRequest request) throws Exception{
		
		//重置whereSql
		whereSql="";
		DeptPurviewUtil.checkDept(request);

		List<Map> fieldList=(List<Map>) request.getValues().get("criteria");
		DSResponse dsResponse=new DSResponse();
		List conditionList=parseCriteria(fieldList);

		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session s = HibernateDataSource.getTransactionSession(trx);
			
			// Uses the same joins and filters as fetch but selects only log ids, so the delete
			// covers exactly the rows a matching fetch would list.
			final String selectSql="select l.id as num from log_print l,sm_computer c , sm_user u, sm_department d where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
			final String delteSql="delete from log_print where id in";
			
			SQLQuery query = s.createSQLQuery(selectSql + whereSql);
		    for (int i = 0; i < conditionList.size(); i++) {
		         query.setParameter(i, conditionList.get(i));
		    }
		    
		    List<String> idList=new ArrayList<String>();
		    for (Object aList : query.list()) {
                idList.add(aList.toString());
            }
		    
		    // Ids are joined into a comma list and deleted in batches of 100, with "-1" appended
		    // after the last comma to close the IN list; for example, 250 ids run deletes of 100,
		    // 100 and 50.
		    StringBuffer sb =new StringBuffer();
		    //每100条删除一次
		    int delPerTime=100;
		    for (int i = 0; i < idList.size(); i++) {
		    	sb.append(idList.get(i)+",");
		    	if((i+1)%delPerTime==0){
		    		query=s.createSQLQuery(delteSql+"("+sb+"-1)");
		    		query.executeUpdate();
		    		sb.delete(0, sb.length());
		    	}
			}
		    // Sends the ids left over after the last full batch.
		    if(sb.length()>0){
		    	query=s.createSQLQuery(delteSql+"("+sb+"-1)");
	    		query.executeUpdate();
		    }
		    return dsResponse;

		} catch (Exception e) {
			e.printStackTrace();
			// Setting trx to null after the rollback keeps the finally block from committing it.
			HibernateDataSource.rollbackTransaction(trx);
			trx = null;
			throw e;
		}finally{
			try {
				if(trx != null) HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * A map holding a nested "criteria" list is read as a time range, and any other map as a
	 * single-field filter. A fieldName outside the known set adds nothing. The returned values
	 * match the "?" marks appended to whereSql in the same order.
	 */
	private List parseCriteria(List<Map> fields){
		List list=new ArrayList();

		for(Map param:fields){
			if(param.get("criteria")!=null){
				Date startTime=null;
				Date endTime=null;
				//和时间有关的判断
				List<Map> timeList=(List<Map>)param.get("criteria");
				for(Map m:timeList){
					// For time entries, "greaterOrEqual" sets the start and any other operator
					// sets the end; a later entry overwrites an earlier one.
					if(m.get("fieldName").equals("time")){
						if(m.get("operator").equals("greaterOrEqual")){
							startTime=(Date)m.get("value");
						}else{
							endTime=(Date)m.get("value");
						}
					}
				}

				// Both bounds cover whole days, since the start gets 00:00:00 and the end gets
				// 23:59:59 of its date.
				if(startTime!=null){//只要有开始时间
					whereSql+=" and l.time >= ?";
					list.add(sdf.format(startTime)+" 00:00:00");//如果没有endTime该条件等同于 >=
				}
				if(endTime!=null){
					whereSql+=" and l.time <= ?";
					list.add(sdf.format(endTime)+" 23:59:59");
				}
			}else{
				// Maps without a fieldName are skipped and add no clause or value.
				if(param.get("fieldName")==null)
					continue;
				
				if(param.get("fieldName").equals("machineid")){
					whereSql+=" and c.id = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("jxjm")){
					whereSql+=" and c.jxjm like ?";
					// Like-filters wrap the value in "%" for a substring match, so "abc" becomes
					// "%abc%".
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("ip")){
					whereSql+=" and c.ip like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("username")){
					whereSql+=" and u.username = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("documentname")){
					whereSql+=" and l.documentname like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("printername")){
					whereSql+=" and l.printername like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("machinename")){
					whereSql+=" and l.machinename like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("printusername")){
					whereSql+=" and l.username = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("status")){
					whereSql+=" and l.status = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("totalpages")){
					whereSql+=" and l.totalpages = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("pagesprinted")){
					whereSql+=" and l.pagesprinted = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("filesize")){
					whereSql+=" and l.filesize = ?";
					list.add(param.get("value"));
				}else if(param.get("fieldName").equals("sharename")){
					whereSql+=" and l.sharename like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("portname")){
					whereSql+=" and l.portname like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("windowsuser")){
					whereSql+=" and l.windowsuser like ?";
					list.add("%"+param.get("value")+"%");
				}else if(param.get("fieldName").equals("code")){
					// The department code is matched only as a prefix, so "01" becomes "01%".
					whereSql+=" and d.code like ?";
					list.add(param.get("value")+"%");
				}
			}
		}
		return list;
	}


}
