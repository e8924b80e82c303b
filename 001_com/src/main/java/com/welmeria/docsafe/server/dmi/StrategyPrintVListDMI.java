/*
 * Fetches and removes entries of the print list stored in sm_strategyprintvlist, whose user and
 * department assignments live in sm_strategyprintvlisttouser. fetch maps the first non-null
 * criteria key to one of four native SQL queries. It returns the rows as maps with keys id and
 * printname, sorted by id. remove deletes one EntityStrategyPrintVList by the id in the request
 * values. The queries and the delete run in a transaction from HibernateDataSource that the
 * finally block commits.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyPrintVList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class StrategyPrintVListDMI {
	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session s = HibernateDataSource.getTransactionSession(trx);
			Object value = null;
			// Keys are checked as strategyPrintUser (1), strategyPrintDept (2), strategyPrint (3),
			// printname (4). A request carrying both a user id and a name runs the user query
			// only. If none is set, type 0 matches no branch and an empty response goes back.
			int type = 0;
			// 第一种 用户Id
			value = dsRequest.getCriteria().get("strategyPrintUser");
			if (value != null) {
				type = 1;
			} else {
				// 第二种 部门编码
				value = dsRequest.getCriteria().get("strategyPrintDept");
				if (value != null) {
					type = 2;
				} else {
					// 第三种 查看全部
					value = dsRequest.getCriteria().get("strategyPrint");
					if (value != null) {
						type = 3;
					} else {
						// 第四种 名称
						value = dsRequest.getCriteria().get("printname");
						if (value != null) {
							type = 4;
						}
					}
				}
			}				
			if (type == 1) {				
				String sql = "select s.id, s.printname from sm_strategyprintvlist s, " +
						"sm_strategyprintvlisttouser su where s.id= su.printid " +
						"and su.userid=? order by s.id";
				// The user id is bound as a long after parsing its text, so "42" becomes 42L. Text
				// such as "abc" throws and fetch returns null.
				List oldlist = s.createSQLQuery(sql).setLong(0, Long.valueOf(
						value.toString()).longValue()).list();
				List newlist = new ArrayList();
				for (Object entity : oldlist) {
					Map valuemap = new HashMap();
					// Row arrays follow the select order, id then printname. The id reaches the
					// client as a Long, provided its text is a whole number.
					valuemap.put("id", Long.valueOf(((Object[])entity)[0].toString()));
					valuemap.put("printname", ((Object[])entity)[1].toString());
					newlist.add(valuemap);
				}
				dsResponse.setData(newlist);
			} else if (type == 2) {
				String sql = "select s.id, s.printname from sm_strategyprintvlist s, " +
						"sm_strategyprintvlisttouser su where s.id= su.printid " +
						"and su.deptcode=? order by s.id";
				List oldlist = s.createSQLQuery(sql).setString(0,value.toString()).list();
				List newlist = new ArrayList();
				for (Object entity : oldlist) {
					Map valuemap = new HashMap();
					valuemap.put("id", Long.valueOf(((Object[])entity)[0].toString()));
					valuemap.put("printname", ((Object[])entity)[1].toString());
					newlist.add(valuemap);
				}				
				dsResponse.setData(newlist);
			} else if (type == 3) {
				// Only the presence of strategyPrint matters here; its value is never read.
				String sql = "select id, printname from sm_strategyprintvlist order by id";
				List oldlist = s.createSQLQuery(sql).list();
				List newlist = new ArrayList();
				for (Object entity : oldlist) {
					Map valuemap = new HashMap();
					valuemap.put("id", Long.valueOf(((Object[])entity)[0].toString()));
					valuemap.put("printname", ((Object[])entity)[1].toString());
					newlist.add(valuemap);
				}				
				dsResponse.setData(newlist);
			} else if (type == 4) {
				String sql = "select id, printname from sm_strategyprintvlist where printname = ? order by id";
				List oldlist = s.createSQLQuery(sql).setString(0, value.toString()).list();
				List newlist = new ArrayList();
				for (Object entity : oldlist) {
					Map valuemap = new HashMap();
					valuemap.put("id", Long.valueOf(((Object[])entity)[0].toString()));
					valuemap.put("printname", ((Object[])entity)[1].toString());
					newlist.add(valuemap);
				}				
				dsResponse.setData(newlist);
			}
		} catch (Exception e) {
			return null;
		}finally{
			try {
				// Also executed after the catch's return null, so the transaction is committed
				// even when fetch fails. A commit error is only printed.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 返回结果
		return dsResponse;
	}
	
	public DSResponse remove(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		EntityStrategyPrintVList info = null;
		try {
			Session s = HibernateDataSource.getTransactionSession(trx);
			info = (EntityStrategyPrintVList) s.load(EntityStrategyPrintVList.class, Long
					.valueOf(dsRequest.getValues().get("id").toString()));
			s.delete(info);			
			
			dsResponse.setData(dsRequest.getValues());
		} catch (Exception e) {
			return null;
		}finally{
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
				// Nulls the response only on commit failure. Otherwise the echo of the request
				// values is kept.
				dsResponse = null;
			}
		}
		// 返回结果
		return dsResponse;
	}
}
