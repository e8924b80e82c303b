/*
 * Removes a strategy group along with its links. The rows in the department, user and strategy
 * link tables that carry the group's id are deleted first, and then the request's own remove
 * operation runs. The deletes share one transaction that is committed in the finally block on
 * success and rolled back on any exception.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyGroupToDept;
import com.welmeria.docsafe.server.entity.EntityStrategyGroupToStrategy;
import com.welmeria.docsafe.server.entity.EntityStrategyGroupToUser;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class StrategyGroupDMI {


    //当删除策略组时,将策略组下的部门关联 策略组下的加解密策略关联 策略组下的用户关联全部删除
    public DSResponse remove(DSRequest dsRequest) throws Exception {
        // 开启事务
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = null;
        try {
            // 获取session
            session = HibernateDataSource.getTransactionSession(trx);
            // A missing or non-numeric id lands in the catch, which rolls back and rethrows.
            long id = Long.valueOf(dsRequest.getValues().get("id").toString());
            // Each link table is queried by strategygroupid, and its rows are deleted one at a
            // time through the session, before dsRequest.execute() removes the group itself.
            List strategyGroupList = session.createCriteria(EntityStrategyGroupToDept.class)// 返回Criteria
                    .add(Restrictions.eq("strategygroupid", id))// 跟sql的where一样,
                    .list();
            if (strategyGroupList != null) {
                for (Object strategyGroup : strategyGroupList) {
                    session.delete(strategyGroup);
                }
            }

            strategyGroupList = session.
                    createCriteria(EntityStrategyGroupToUser.class)
                    .add(Restrictions.eq("strategygroupid", id))
                    .list();

            if (strategyGroupList != null) {
                for (Object strategyGroup : strategyGroupList) {
                    session.delete(strategyGroup);
                }
            }

            strategyGroupList = session.
                    createCriteria(EntityStrategyGroupToStrategy.class)
                    .add(Restrictions.eq("strategygroupid", id))
                    .list();

            if (strategyGroupList != null) {
                for (Object strategyGroup : strategyGroupList) {
                    session.delete(strategyGroup);
                }
            }

            // The response from the request's own operation is returned unchanged.
            return dsRequest.execute();
        } catch (Exception e) {
            // Errors roll back every delete already run and are passed on to the caller.
            HibernateDataSource.rollbackTransaction(trx);
            // Clearing trx keeps the finally block from committing a transaction that has just
            // been rolled back.
            trx = null;
            throw e;
        } finally {
            if (trx != null) HibernateDataSource.commitTransaction(trx);
        }


    }
}
