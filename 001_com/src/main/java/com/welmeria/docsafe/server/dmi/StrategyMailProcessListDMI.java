/*
 * Lists mail process lists by id and mailname, and deletes one by id. fetch picks one of four
 * queries from the first criteria key present: lists linked to a user, lists linked to a
 * department, all lists, or one exact name. It runs that query as native SQL ordered by id and
 * turns each Object[] row into a map with a Long id and a String mailname. remove loads the entity
 * by id, deletes it and echoes the request values back. Each method runs in its own transaction,
 * committed in the finally block, and returns null when an exception occurs.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyMailProcessList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class StrategyMailProcessListDMI {

    public DSResponse fetch(DSRequest dsRequest) {
        DSResponse dsResponse = new DSResponse();
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = null;
        try {
            session = HibernateDataSource.getTransactionSession(trx);
            // 获取SmartGwt送过来的条件（此步骤不涉及JPA）
            int type = 0;
            // Keys are tried in the order strategyMailUser, strategyMailDept, strategyMail,
            // mailname. The first non-null one sets type and fills userid, even when it holds a
            // department code or a name. With none, type stays 0 and no data is set.
            Object userid = null;
            // 获取用户被关联了的邮件清单
            if ((userid = dsRequest.getCriteria().get("strategyMailUser")) != null) {
                //查询单个用户被关联的邮件服务器清单
                type = 1;
            } else if ((userid = dsRequest.getCriteria().get("strategyMailDept")) != null) {
                //查询一个部门的邮件服务器清单
                type = 2;
            } else if ((userid = dsRequest.getCriteria().get("strategyMail")) != null){
                //查询所有邮件清单
                type = 3;
            } else if((userid = dsRequest.getCriteria().get("mailname")) != null){
                //查询特定名称的邮件清单
                type = 4;
            }
            if (type == 1) {
                // Lists are joined to sm_strategymailprocesslisttouser on mailid and filtered by
                // userid, so a list linked to the same user in two link rows appears twice.
                List valueList = session.createSQLQuery("select s.id, s.mailname from sm_strategymailprocesslist s," +
                        " sm_strategymailprocesslisttouser su where s.id= su.mailid" +
                        " and su.userid=? order by s.id")
                        .setLong(0, Long.valueOf(userid.toString()))
                        .list();
                // 对其进行处理
                List list = new ArrayList();
                for (Object valueObject : valueList) {
                    Map map = new HashMap();
                    // Column 0 is parsed into a Long from its string form, and column 1 is turned
                    // into a string; a null in either column makes toString throw, and fetch
                    // returns null.
                    map.put("id",Long.valueOf(((Object[]) valueObject)[0].toString()));
                    map.put("mailname", ((Object[]) valueObject)[1].toString());
                    list.add(map);
                }
                dsResponse.setData(list);
            } else if (type == 2)  {
                // This is the same join as the user query, but it filters on the link's deptcode
                // as a string.
                List valueList = session.createSQLQuery("select s.id, s.mailname from sm_strategymailprocesslist s," +
                        " sm_strategymailprocesslisttouser su where s.id= su.mailid" +
                        " and su.deptcode=? order by s.id")
                        .setString(0, userid.toString())
                        .list();
                // 对其进行处理
                List list = new ArrayList();
                for (Object valueObject : valueList) {
                    Map map = new HashMap();
                    map.put("id",Long.valueOf(((Object[]) valueObject)[0].toString()));
                    map.put("mailname", ((Object[]) valueObject)[1].toString());
                    list.add(map);
                }
                dsResponse.setData(list);
            } else if (type == 3)  {
                // For strategyMail the value only selects this branch; it is not used in the
                // query.
                List valueList = session.createSQLQuery("select id, mailname from sm_strategymailprocesslist order by id")
                        .list();
                // 对其进行处理
                List list = new ArrayList();
                for (Object valueObject : valueList) {
                    Map map = new HashMap();
                    map.put("id",Long.valueOf(((Object[]) valueObject)[0].toString()));
                    map.put("mailname", ((Object[]) valueObject)[1].toString());
                    list.add(map);
                }
                dsResponse.setData(list);
            } else if (type == 4) {
                // mailname must match exactly, so "audit" does not find "audit2".
                List valueList = session.createSQLQuery("select id, mailname from sm_strategymailprocesslist where mailname = ? order by id")
                        .setString(0,userid.toString())
                        .list();
                // 对其进行处理
                List list = new ArrayList();
                for (Object valueObject : valueList) {
                    Map map = new HashMap();
                    map.put("id",Long.valueOf(((Object[]) valueObject)[0].toString()));
                    map.put("mailname", ((Object[]) valueObject)[1].toString());
                    list.add(map);
                }
                dsResponse.setData(list);
            }
            return dsResponse;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除一个邮件组
     */
    public DSResponse remove(DSRequest dsRequest) {
        // The response is created before the try so the finally block can set it to null when the
        // commit fails.
        DSResponse dsResponse = new DSResponse();

        Transaction trx = HibernateDataSource.startTransaction();
        Session session = null;
        try {
            // The id comes from the request values and is parsed from its string form; a missing
            // or non-numeric id throws, and the method returns null.
            session = HibernateDataSource.getTransactionSession(trx);
            // 通过id来删除
            Long mailId =  Long.valueOf(dsRequest.getValues().get("id").toString());
            // 获取目标对象
            EntityStrategyMailProcessList entity = (EntityStrategyMailProcessList) session.load(EntityStrategyMailProcessList.class, mailId);
            // 删除该对象
            session.delete(entity);
            // 返回该对象给前端

            dsResponse.setData(dsRequest.getValues());
        } catch (Exception e) {
            // Errors raised before the commit return null; the finally block still commits
            // whatever the session holds.
            return null;
        } finally {
            try {
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
                // By default Hibernate writes the delete to the database at commit, so a database
                // error from it appears here. Setting the response to null makes the caller get
                // null instead of the echoed values.
                dsResponse = null;
            }
        }

         return dsResponse;
    }
}
