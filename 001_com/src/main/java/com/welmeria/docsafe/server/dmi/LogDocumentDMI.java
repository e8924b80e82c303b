/*
 * Serves paged lookups, full exports and bulk deletes of document log rows joined to their
 * computer, user and department rows. Each public method first clears the shared whereSql field
 * and then calls parseCriteria, which appends one " and ..." clause per recognised criterion to
 * that field and returns the bind values in the same order, so the placeholders and values match
 * by position. fetch and export run the count query with that clause before loading rows: fetch
 * loads only the requested window, and export loads every matching row and rewrites some fields
 * for display. delete selects the matching ids and deletes them in batches of 100 inside one
 * transaction, rolling back if any step fails.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.ExportUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

/**
 * 用户操作文件日志Service
 *
 */
@SuppressWarnings("unchecked")
public class LogDocumentDMI {

    /**
     * Formats only the day; parseCriteria adds the time of day itself, so each bound covers a
     * whole day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Returns a single row holding the column num. The text ends in a join condition, so clauses
     * from whereSql that start with " and" can be appended directly.
     */
    private String countSql = "select count(l.id) as num from log_document l use index(index_log_document_time)," +
            "sm_computer c , sm_user u, sm_department d where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
    /**
     * Uses the same joins and index hint as countSql, so both queries match the same rows. The
     * column aliases, such as machineid and deptname, become the map keys of each returned row.
     */
    private String dataSql = "select l.id, l.time, c.id as machineid, c.jxjm, c.ip, u.username," +
            "l.userid, l.ownuserid, l.modifyid, l.filepath, l.dense, l.doctype, l.windowsuser, l.status," +
            " l.descr, l.oper, l.procpath, l.renamepath,l.docid, d.code, d.name as deptname from log_document l use index(index_log_document_time)," +
            "sm_computer c , sm_user u, sm_department d where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
    /**
     * Holds the clause built by the most recent parseCriteria call on this instance; it must be
     * reset before every build.
     */
    private String whereSql = "";

    /**
     * Counts the matching rows, clamps the requested window to that count, then loads only the
     * rows in the window.
     */
    public DSResponse fetch(DSRequest request) {
        whereSql = "";
        DeptPurviewUtil.checkDept(request);
        // The criteria list must be present, because a for-each over a null list throws
        // NullPointerException in parseCriteria.
        List<Map> criteria = (List<Map>) request.getCriteria().get("criteria");
        List values = parseCriteria(criteria);
        DSResponse response = new DSResponse();
        response.setSuccess();
        long totalRows = 0;
        long startRow = request.getStartRow();
        long endRow = request.getEndRow();

        Transaction trx = HibernateDataSource.startTransaction();

        try {
            Session session = HibernateDataSource.getTransactionSession(trx);
            SQLQuery query = session.createSQLQuery(countSql + whereSql);
            for(int i=0; i<values.size(); i++) {
                query.setParameter(i, values.get(i));
            }
            // Converts through toString, so any numeric type the driver returns for count can be
            // parsed.
            totalRows =Long.valueOf( query.list().get(0).toString());

            // A start past the end moves back to show at most the last 40 rows. For example, with
            // 100 rows and a start of 150 it becomes 60; with 25 rows it becomes 0.
            if(startRow > totalRows) {
                startRow = Math.max(totalRows-40, 0);
            }
            // With 60 rows and a requested end of 75, the end becomes 60, so endRow - startRow is
            // never more than the rows left.
            if(endRow > totalRows) {
                endRow = totalRows;
            }

            List data = new ArrayList();
            if(totalRows > 0) {
                // MySQL form "limit offset , count": a start of 0 and an end of 75 give "limit 0 ,
                // 75". The same values are bound again because whereSql has not changed since the
                // count query.
                query = session.createSQLQuery(dataSql + whereSql + " limit " + startRow + " , " + (endRow - startRow));
                for(int i=0; i<values.size(); i++) {
                    query.setParameter(i, values.get(i));
                }
                // Each row becomes a Map keyed by the aliases in dataSql.
                data = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
            }
            // Reports the clamped bounds, so the client sees the window that was actually
            // returned.
            response.setTotalRows(totalRows);
            response.setStartRow(startRow);
            response.setEndRow(endRow);
            response.setData(data);
            return response;
        } catch(Exception e) {
            // fetch declares no checked exceptions, so any failure is wrapped.
            throw new RuntimeException(e);
        } finally {
            try {
                // Runs after the return value or the exception is ready. A failed commit is only
                // printed, so it never replaces that outcome.
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DSResponse export(DSRequest request) throws Exception {
        whereSql = "";
        DeptPurviewUtil.checkDept(request);
        // Unlike fetch, export takes the criteria from the request values.
        List<Map> criteria = (List<Map>) request.getValues().get("criteria");
        DSResponse response = new DSResponse();
        List values = parseCriteria(criteria);
        long totalRows = 0;
        Transaction trx = HibernateDataSource.startTransaction();

        try {
            Session session = HibernateDataSource.getTransactionSession(trx);
            SQLQuery query = session.createSQLQuery(countSql + whereSql);
            for(int i=0; i<values.size(); i++) {
                query.setParameter(i, values.get(i));
            }
            totalRows =Long.valueOf( query.list().get(0).toString());

            List results = new ArrayList();
            if(totalRows > 0) {
                // Has no limit clause, so every matching row is loaded.
                query = session.createSQLQuery(dataSql + whereSql);
                for(int i=0; i<values.size(); i++) {
                    query.setParameter(i, values.get(i));
                }
                results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
                Iterator it = results.iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    Map res=(Map)obj;
                    // Rewrites each row map in place. The time becomes a string, and each coded
                    // column is replaced by ExportUtil's value for it from the named code list.
                    res.put("time", ExportUtil.getDateTimeStr((Date) res.get("time")));
                    res.put("dense", ExportUtil.getCodeValue(res.get("dense"), "doclevel"));
                    res.put("doctype", ExportUtil.getCodeValue(res.get("doctype"), "doctype"));
                    res.put("status", ExportUtil.getCodeValue(res.get("status"), "docprocessstatus"));
                    res.put("oper", ExportUtil.getCodeValue(res.get("oper"), "docprocessaction"));
                    // The code column is overwritten with the department name.
                    res.put("code", res.get("deptname"));
                }
            }
            response.setData(results);
            response.setSuccess();
            return response;
        } catch(Exception e) {
            // Rethrown unchanged, because export declares throws Exception.
            throw e;
        } finally {
            try {
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public DSResponse delete(DSRequest request) throws Exception {
        whereSql = "";
        DeptPurviewUtil.checkDept(request);
        List<Map> criteria = (List<Map>) request.getValues().get("criteria");
        DSResponse response = new DSResponse();
        List values = parseCriteria(criteria);
        Transaction trx = HibernateDataSource.startTransaction();

        try {
            Session session = HibernateDataSource.getTransactionSession(trx);
            // Selects only the log ids (aliased num), using the same joins and criteria as the
            // other queries, so the filter decides which rows are deleted.
            String count1Sql = "select l.id as num from log_document l,sm_computer c , sm_user u, sm_department d where l.machineID = c.jxjbh and c.userid = u.id and u.deptid = d.id ";
            String delSql = "delete from log_document where id in";
            SQLQuery query = session.createSQLQuery(count1Sql + whereSql);
            for(int i=0; i<values.size(); i++) {
                query.setParameter(i, values.get(i));
            }
            List<String> deleteIDs=new ArrayList<String>();
            // Each result element is a single id value.
            Iterator it = query.list().iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                deleteIDs.add(obj.toString());



            }
            // Every id is added with a trailing comma, and "-1" closes the list. For ids 7 and 9
            // the statement is "delete from log_document where id in(7,9,-1)".
            StringBuffer deleteIDsSB=new StringBuffer();
            for(int i=0;i<deleteIDs.size();i++){
                deleteIDsSB.append(deleteIDs.get(i)+",");
                // Sends a delete every 100 ids. With 250 ids, batches are sent at i = 99 and i =
                // 199, and the last 50 ids are sent below.
                if((i+1)%100==0){
                    session.createSQLQuery(delSql+"("+deleteIDsSB+"-1)").executeUpdate();
                    // Empties the buffer so the next batch starts fresh.
                    deleteIDsSB.delete(0, deleteIDsSB.length());

                }

            }
            // Sends any leftover ids. Nothing runs if no ids matched or if the count is a multiple
            // of 100.
            if(deleteIDsSB.length()>0){
                session.createSQLQuery(delSql+"("+deleteIDsSB+"-1)").executeUpdate();

            }

            return response;
        } catch(Exception e) {
            e.printStackTrace();
            // Rolls back every batch already sent. Setting trx to null makes the finally block
            // skip the commit.
            HibernateDataSource.rollbackTransaction(trx);
            trx = null;
            throw e;
        } finally {
            try {
                if(trx != null) {
                    HibernateDataSource.commitTransaction(trx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the criteria list into SQL clauses and bind values. An entry that holds its own
     * "criteria" list is read as a time range, and other entries are matched by fieldName.
     * Unrecognised fieldNames add nothing.
     */
    private List parseCriteria(List<Map> criteria) {
        List values = new ArrayList();
        for(Map map : criteria) {
            if(map.get("criteria") != null) {
                Date startTime = null;
                Date endTime = null;
                List<Map> time = (List<Map>) map.get("criteria");
                for(Map m : time) {
                    // Only "greaterOrEqual" sets the start; any other operator on time sets the
                    // end. If an operator repeats, the last value wins.
                    if(m.get("fieldName").equals("time")) {
                        if(m.get("operator").equals("greaterOrEqual")) {
                            startTime = (Date) m.get("value");
                        } else {
                            endTime = (Date) m.get("value");
                        }
                    }
                }
                if(startTime != null) {
                    whereSql += " and l.time >= ?";
                    // The start date is formatted with 00:00:00 and the end date with 23:59:59, so
                    // both whole days fall inside the range.
                    values.add(sdf.format(startTime) + " 00:00:00");
                }
                if(endTime != null) {
                    whereSql += " and l.time <= ?";
                    values.add(sdf.format(endTime) + " 23:59:59");
                }
            } else {
                // Entries without a fieldName are skipped.
                if(map.get("fieldName") == null) {
                    continue;
                }
                if(map.get("fieldName").equals("machineid")) {
                    whereSql += " and c.id = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("jxjm")) {
                    // Fields compared with like are wrapped in %, so "abc" becomes "%abc%" and
                    // matches anywhere in the column.
                    whereSql += " and c.jxjm like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("ip")) {
                    whereSql += " and c.ip like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("username")) {
                    // Fields compared with = are bound exactly as given.
                    whereSql += " and u.username = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("userid")) {
                    whereSql += " and l.userid = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("ownuserid")) {
                    whereSql += " and l.ownuserid = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("modifyid")) {
                    whereSql += " and l.modifyid = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("filepath")) {
                    whereSql += " and l.filepath like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("dense")) {
                    whereSql += " and l.dense = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("doctype")) {
                    whereSql += " and l.doctype = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("windowsuser")) {
                    whereSql += " and l.windowsuser like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("status")) {
                    whereSql += " and l.status = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("descr")) {
                    whereSql += " and l.descr like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("oper")) {
                    whereSql += " and l.oper = ?";
                    values.add(map.get("value"));
                } else if(map.get("fieldName").equals("procpath")) {
                    whereSql += " and l.procpath like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("renamepath")) {
                    whereSql += " and l.renamepath like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("docid")) {
                    whereSql += " and l.docid like ?";
                    values.add("%" + map.get("value") + "%");
                } else if(map.get("fieldName").equals("code")) {
                    whereSql += " and d.code like ?";
                    // Matches by prefix only: "01" becomes "01%", which matches department codes
                    // that start with 01.
                    values.add(map.get("value") + "%");
                }
            }
        }
        return values;
    }

}
