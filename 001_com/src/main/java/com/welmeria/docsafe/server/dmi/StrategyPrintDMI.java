/*
 * Answers a fetch for the print policy of one user or one department. The criteria key
 * strategyPrintUser, or failing that strategyPrintDept, selects an EntityStrategyPrint query on
 * userid or deptcode. The first matching record becomes a single map of ctltype, allowPrint,
 * auditPrint, shadow and shadowtext. When no record matches, a default map is used instead, so
 * either key yields exactly one map. With neither key present, no data is set.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyPrint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StrategyPrintDMI {

	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) {
		DSResponse dsResponse = new DSResponse();
		Transaction trx = HibernateDataSource.startTransaction();
		try {
			Session s = HibernateDataSource.getTransactionSession(trx);
			Object value = null;
			// type stays 0 when neither key is present. A user key takes precedence over a
			// department key when both are sent.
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
				}
			}
			if (type == 1) {			
				Criteria criteria = s.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyPrint");
				Criterion criterion = Restrictions.eq("userid",Long.valueOf(
						value.toString()));
				criteria.add(criterion);
				List list = criteria.list();
				// Only the first result is used if several records match. No ordering is added to
				// the criteria, so which one comes first is up to the query.
				EntityStrategyPrint info = list.size() > 0 ? (EntityStrategyPrint) list.get(0) : null;
				List listRet = new ArrayList();
				if (info != null) {
					Map map = new HashMap();
					map.put("ctltype", info.getCtltype());					
					map.put("allowPrint", info.isAllowPrint());
					map.put("auditPrint", info.isAuditPrint());
					map.put("shadow", info.isShadow());
					map.put("shadowtext", info.getShadowtext());
					listRet.add(map);
				} else {
					Map map = new HashMap();
					// Default for a user with no record: ctltype 3, printing, auditing and shadow
					// all off, and no shadow text.
					map.put("ctltype", 3);
					map.put("allowPrint", false);
					map.put("auditPrint", false);
					map.put("shadow", false);
					map.put("shadowtext", null);
					listRet.add(map);
				}				
				dsResponse.setData(listRet);	
			} else if (type == 2) {
				Criteria criteria = s.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyPrint");
				Criterion criterion = Restrictions.eq("deptcode",value.toString());
				criteria.add(criterion);
				List list = criteria.list();
				List listRet = new ArrayList();
				if (list.size() > 0) {
					EntityStrategyPrint info =  (EntityStrategyPrint) list.get(0);				
					Map map = new HashMap();
					map.put("ctltype", info.getCtltype());					
					map.put("allowPrint", info.isAllowPrint());
					map.put("auditPrint", info.isAuditPrint());
					map.put("shadow", info.isShadow());
					map.put("shadowtext", info.getShadowtext());
					listRet.add(map);
				} else {		
					Map map = new HashMap();
					map.put("ctltype", 3);
					map.put("allowPrint", false);
					map.put("auditPrint", false);
					map.put("shadow", false);
					map.put("shadowtext", null);
					listRet.add(map);
				}				
				dsResponse.setData(listRet);
			}	
			
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// Commits in every case. A commit error is printed, and the response is still
				// returned.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 返回结果
		return dsResponse;
	}

}
