/*
 * Sets the status of one user's EntityStrategyAllEncrypt row inside a single Hibernate
 * transaction. The user is found by UUID. changeStatus reads only c_userid and c_status, so both
 * setters must be called before it.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyAllEncrypt;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class T_R_ALLENCRYPT implements Serializable {
    private   static Logger log = Logger.getLogger(T_R_MOVEINFO.class);
    public T_R_ALLENCRYPT() {
    }


    private String c_time;
    private String c_userid;
    private String c_status;

    public void changeStatus(String machineID) {


        Transaction trx = HibernateDataSource.startTransaction();
        Session session = HibernateDataSource.getTransactionSession(trx);

        try {
            // 修改该用户全盘加密策略的状态
            String _userid = "";//用户的ID号

            // The UUID in c_userid is mapped to the numeric sm_user id; only the first matching
            // row is used.
            List UserList = session.createSQLQuery("select id from sm_user where useruuid= ?")
                    .setParameter(0, c_userid)
                    .list();
            if (UserList.size() > 0)
                _userid = UserList.get(0).toString();
            // If no user matched, _userid is still "" and Long.valueOf throws
            // NumberFormatException, which lands in the catch below and only gets logged.
            List list = session.createCriteria(EntityStrategyAllEncrypt.class)
                    .add(Restrictions.eq("userid", Long.valueOf(_userid)))
                    .list();

            // Only the first strategy row for the user is changed; with none, nothing is written.
            if (list.size() > 0) {
                EntityStrategyAllEncrypt entity = (EntityStrategyAllEncrypt) list.get(0);
                // A null or non-numeric c_status throws here and is logged rather than passed on.
                entity.setStatus(Integer.valueOf(c_status));
                session.saveOrUpdate(entity);
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            try {
                // The commit runs in every case, including after a logged exception, so callers
                // never learn that the update failed.
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public String getC_time() {
        return c_time;
    }

    public void setC_time(String c_time) {
        this.c_time = c_time;
    }

    public String getC_userid() {
        return c_userid;
    }

    public void setC_userid(String c_userid) {
        this.c_userid = c_userid;
    }

    public String getC_status() {
        return c_status;
    }

    public void setC_status(String c_status) {
        this.c_status = c_status;
    }

}
