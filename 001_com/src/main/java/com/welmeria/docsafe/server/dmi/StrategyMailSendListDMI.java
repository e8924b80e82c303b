/*
 * Serves a data source for the outgoing mail list in sm_strategymailsendlist. fetch chooses a
 * native SQL query by the first criteria key present and returns id/mailname maps. remove deletes
 * one entry by id. Each method runs in its own transaction and reports any failure as a null
 * response.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyMailSendList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class StrategyMailSendListDMI {
	public DSResponse fetch(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			Object userid = null;
			
			int type = 0;  // 1:user 2:dept 3:all 4:mailname
			
			// Only the first key present is used. The mailname key selects an exact match on the
			// address rather than a partial match.
			if ((userid = dsRequest.getCriteria().get("strategyMailUser")) != null) {
				type = 1;
			} else if ((userid = dsRequest.getCriteria().get("strategyMailDept")) != null) {
				type = 2;
			} else if ((userid = dsRequest.getCriteria().get("strategyMail")) != null) {
				type = 3;
			} else if ((userid = dsRequest.getCriteria().get("mailname")) != null) {
				type = 4;
			}
			
			// When none of the keys is present, type stays 0, no branch runs and the response is
			// returned without data.
			if (type == 1) {
				String sql = "select s.id, s.mailname from sm_strategymailsendlist s, sm_strategymailsendlisttouser su where s.id= su.mailid and su.userid=? order by s.id";
				// The user id is parsed through its string form, so a non-numeric value throws and
				// the method returns a null response.
				List valueList = session.createSQLQuery(sql).setLong(0, Long.valueOf(userid.toString())).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					// Unlike the receive list, the mailname value is converted to a String here,
					// so a row with a null mailname throws and the whole fetch returns null.
					map.put("mailname", ((Object[]) valueObject)[1].toString());
					list.add(map);
				}
				dsResponse.setData(list);
			} else if (type == 2) {
				String sql = "select s.id, s.mailname from sm_strategymailsendlist s, sm_strategymailsendlisttouser su where s.id= su.mailid and su.deptcode=? order by s.id";
				List valueList = session.createSQLQuery(sql).setString(0, userid.toString()).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1].toString());
					list.add(map);
				}
				dsResponse.setData(list);
			} else if (type == 3) {
				String sql = "select id, mailname from sm_strategymailsendlist order by id";
				List valueList = session.createSQLQuery(sql).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1].toString());
					list.add(map);
				}
				dsResponse.setData(list);
			} else  if (type == 4) {
				String sql = "select id, mailname from sm_strategymailsendlist where mailname = ? order by id";
				List valueList = session.createSQLQuery(sql).setString(0, userid.toString()).list();
				List list = new ArrayList();
				Iterator iterator = valueList.iterator();
				while (iterator.hasNext()) {
					Object valueObject = iterator.next();
					Map map = new HashMap();
					map.put("id", Long.valueOf(((Object[]) valueObject)[0].toString()));
					map.put("mailname", ((Object[]) valueObject)[1].toString());
					list.add(map);
				}
				dsResponse.setData(list);
			}
		} catch (Exception e) {
			// Errors become a null response. The finally block still commits the transaction,
			// which fetch only reads from.
			dsResponse =null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return dsResponse;
	}

	/**
	 * Deletes only the send-list row named by the "id" value. Unlike the receive list, no link
	 * rows are removed here.
	 */
	public DSResponse remove(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session session = HibernateDataSource.getTransactionSession(trx);
			
			EntityStrategyMailSendList Userobj= (EntityStrategyMailSendList) session.load(EntityStrategyMailSendList.class,Long.valueOf(dsRequest.getValues().get("id").toString()));
			session.delete(Userobj);
			
			// On success the request values are echoed back as the response data so the client can
			// drop the record.
			dsResponse.setData(dsRequest.getValues());
			
		} catch (Exception e) {
			dsResponse = null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed commit turns the response into null, even if the delete itself
				// succeeded.
				dsResponse = null;
			}
		}
		return dsResponse;
	}
}
