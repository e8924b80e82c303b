/*
 * Serves the all-file encryption suffix list: fetch reads suffix id and name rows with native SQL,
 * and remove deletes one suffix entity by id. Both methods open a Hibernate transaction, take its
 * session and commit it in finally, so the commit also runs after a caught failure. fetch picks
 * one of three queries from the request criteria and turns each row array into a map with a Long
 * id and a String name.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyAllEncryptSuffList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class StrategyAllEncryptSuffListDMI {
	
	public StrategyAllEncryptSuffListDMI() {
		
	}

	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) {
		
		// 构建返回的响应结果.
		final DSResponse dsResponse = new DSResponse();
		
		// 开启Hibernate事务，获得一个Session.
		final Transaction trx = HibernateDataSource.startTransaction();
		try {

			// 获取事务隔离级别的Hibernate Session
			Session session = HibernateDataSource.getTransactionSession(trx);
			List valueList;
			List<Map> recordList;
			// The criteria keys are checked in the order strategyAllEncryptUser,
			// strategyAllEncrypt, name, and the first non-null one wins, with its value kept in
			// obj. If none of them is present, option stays 0, no query runs and the response goes
			// back with no data set.
			int option = 0;
			
			Object obj;
			//判断是否包含userid
			if ((obj = dsRequest.getCriteria().get("strategyAllEncryptUser")) != null) {
				//option 1 表示 查询制定用户的全文加密后缀部分
				option = 1;
			}
			//判断是否包含strategyAllEncrypt
			else if ((obj = dsRequest.getCriteria().get("strategyAllEncrypt")) != null) {
				//option 2 表示 查询获得服务器上所有的自动加密后缀列表
				option = 2;
			}

			else if ((obj = dsRequest.getCriteria().get("name")) != null) {
				//option 3 表示 通过名字查询加密列表
				option = 3;
			}
			
			//根据option的不同进行不同的查询，将查询的结果存取到recordList中，在传递给前台，不再更改
			if (option == 1) {
				// Joins the suffix list with its user link table, so only the suffixes linked to
				// the given user come back, ordered by id.
				String sql = "select s.id, s.name from sm_strategyallencryptsufflist s, sm_strategyallencryptsufflisttouser su " +
						"where s.id= su.suffid and su.userid=? order by s.id";
				// The user id must parse as a Long; otherwise the exception is caught and fetch
				// returns a failure response.
				valueList = session.createSQLQuery(sql).setLong(0, Long.valueOf(obj.toString())).list();
				recordList = new ArrayList<Map>();
				Iterator it = valueList.iterator();
				while(it.hasNext()) {
					Object item = it.next();
					Map<String, Object> record = new HashMap<String, Object>();
					// Each row is an Object[] of {id, name}; the id goes through toString, so
					// whatever numeric type the driver returns becomes a Long.
					record.put("id", Long.valueOf(((Object[]) item)[0].toString()));
					record.put("name", ((Object[]) item)[1].toString());
					recordList.add(record);
				}
				dsResponse.setData(recordList);
				
			}
			else if (option == 2) {
				// Returns every suffix on the server, with no filter.
				String sql = "select id, name from sm_strategyallencryptsufflist order by id";
				valueList = session.createSQLQuery(sql).list();
				recordList = new ArrayList<Map>();
				Iterator it = valueList.iterator();
				while(it.hasNext()) {
					Object item = it.next();
					Map<String, Object> record = new HashMap<String, Object>();
					record.put("id", Long.valueOf(((Object[]) item)[0].toString()));
					record.put("name", ((Object[]) item)[1].toString());
					recordList.add(record);
				}
				dsResponse.setData(recordList);
				
				
			}
			else if (option == 3) {
				// Exact match on name, so the result can hold zero, one or several rows.
				String sql = "select id, name from sm_strategyallencryptsufflist where name = ? order by id";
				valueList = session.createSQLQuery(sql).setString(0, obj.toString()).list();
				recordList = new ArrayList<Map>();
				Iterator it = valueList.iterator();
				while(it.hasNext()) {
					Object item = it.next();
					Map<String, Object> record = new HashMap<String, Object>();
					record.put("id", Long.valueOf(((Object[]) item)[0].toString()));
					record.put("name", ((Object[]) item)[1].toString());
					recordList.add(record);
				}
				dsResponse.setData(recordList);
				
			}
			} catch (Exception ex) {
				// On any exception the caller gets a failure response with no data, and the
				// finally block still commits before the return completes.
				dsResponse.setFailure();
				return dsResponse;
			} finally {
				try {
					// A failing commit is only printed, so fetch still returns the response built
					// above.
					HibernateDataSource.commitTransaction(trx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			return dsResponse;
	}
	public DSResponse remove(DSRequest dsRequest) {
		// 构建返回的响应结果.
		DSResponse dsResponse = new DSResponse();
		
		// 开启Hibernate事务，获得一个Session.
		final Transaction trx = HibernateDataSource.startTransaction()
		;
		try {

			// The id is read from the request values, not from the criteria; a missing id, or one
			// that does not parse as a Long, throws and lands in the catch.
			Session session = HibernateDataSource.getTransactionSession(trx);
			
			//首先通过id找到那个实体
			EntityStrategyAllEncryptSuffList record = (EntityStrategyAllEncryptSuffList) session
					.load(EntityStrategyAllEncryptSuffList.class, Long.valueOf(
							dsRequest.getValues().get("id").toString()));
			//删除实体
			
			session.delete(record);
			// The response echoes the request values back rather than reading the deleted row.
			dsResponse.setData(dsRequest.getValues());
		} catch (Exception ex) {
			// Failures return null instead of a failure response; the commit in finally still
			// runs.
			return null;
		} finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
				// A failing commit turns an otherwise successful removal into a null return,
				// because this assignment happens before the return below reads dsResponse.
				dsResponse = null;
			}
		}				
		
		return dsResponse;
		
	}


}
