/*
 * Updates the audit text and status of one approval-process row, chosen by the request's id. It
 * returns the old values merged with the new ones so the client list can refresh that row. The
 * transaction is committed only when the whole update succeeded, and rolled back otherwise.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityAccreditProcess;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * 审批流程更新处理类.
 * 
 */
public class AccreditProcessDMI {

	/**
	 * 更新数据
	 */
	public DSResponse update(DSRequest dsRequest) {
		Map values = dsRequest.getValues();
		DSResponse dsResponse = null;
		Transaction trx = HibernateDataSource.startTransaction();
		boolean ok = false;
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityAccreditProcess");
			// The id value must be a Long, or the cast throws.
			Criterion criterion = Restrictions.eq("id", (Long)values.get("id"));
			c.add(criterion);
			// If no row matches, get(0) throws; the catch turns that into a RuntimeException and
			// finally rolls back.
			EntityAccreditProcess process = (EntityAccreditProcess)c.list().get(0);
			// Only fields present in the request are changed, so a request carrying just status
			// leaves audit as it was.
			if(values.keySet().contains("audit")){
				process.setAudit(values.get("audit").toString());
			}
			if(values.keySet().contains("status")){
				process.setStatus(values.get("status").toString());
			}
			session.saveOrUpdate(process);  
			// 回答修改后的整行（原值加新值），列表据此刷新该行
			Map record = new HashMap(dsRequest.getOldValues());
			record.putAll(values);
			dsResponse = new DSResponse();
			dsResponse.setData(record);
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			try {
				// ok is set only after the response is built, so any earlier exception leads to
				// rollback.
				if (ok) {
					HibernateDataSource.commitTransaction(trx);
				} else {
					HibernateDataSource.rollbackTransaction(trx);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed commit is rethrown. A failed rollback is only printed, because an
				// exception is already being thrown.
				if (ok) {
					throw new RuntimeException(e);
				}
			}
		}
		return dsResponse;
	}

}
