/*
 * Lists the departments and users granted under one policy, one page at a time. fetch first counts
 * the grants for the policyid criterion and clamps the requested row window to that count. It then
 * builds a map from each department id to its full path name and runs the paged union query.
 * Finally it rewrites each row's type as a localized label and its dept id as that path. The SQL
 * templates built in the constructor hold a ${policyid} marker, which fetch swaps for a named
 * parameter before binding the value.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.I18nUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class StrategyAuthDMI {
	private SimpleDateFormat sdf;
	private String countSql;
	private String dataSql;

	public StrategyAuthDMI() {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Counts the grants of both kinds for a policy; fetch uses the count to size and clamp the
		// page.
		countSql = "select count(id) from sm_strategyauth where policyid = ${policyid} ";
		// Department grants match item to the department code, and user grants match it to the
		// user uuid. Both halves return a department id, so one department map serves every row.
		dataSql = "select s.id as id, d.name as name, d.id as dept, s.type as type from sm_strategyauth s, sm_department d where s.item = d.code and s.type = 'dept' and s.policyid = ${policyid} "
				+ "UNION "
				+ "select s.id as id, u.username as name, u.deptid as dept, s.type as type from sm_strategyauth s, sm_user u where s.item = u.useruuid and s.type = 'user' and s.policyid = ${policyid} ";
	}

	@SuppressWarnings("unchecked")
	public DSResponse fetch(DSRequest dsRequest) {
		// 获取前台传递的数据
		String policyid = dsRequest.getCriteria().get("policyid").toString();

		// 业务处理前，构建并初始化最终返回给前台的响应对象
		final DSResponse dsResponse = new DSResponse();
		dsResponse.setSuccess();

		// 需要重点进行记录的变量，总条数
		long totalRows = 0;
		// 每页开始的位置
		long startRow = dsRequest.getStartRow();
		// 每页结束的位置
		long endRow = dsRequest.getEndRow();

		// 开启Hibernate事务，获得一个Session
		final Transaction trx = HibernateDataSource.startTransaction();
		try {
			// 获取当前Hibernate的session
			Session session = HibernateDataSource.getTransactionSession(trx);

			SQLQuery query = null;
			// 执行一次统计数据条数的查询，初始一次最多只能显示40条
			query = session.createSQLQuery(countSql.replace("${policyid}", ":policyid"));
			query.setString("policyid", policyid);
			totalRows = Long.valueOf(query.list().get(0).toString());
			// A window starting past the end is moved back to the last 40 rows. With total 100 and a
			// request for 120..160, start becomes 60 and end becomes 100; with total 25, start
			// becomes 0.
			if (startRow > totalRows) {
				startRow = Math.max(totalRows - 40, 0);
			}
			// The end is capped at the total, so a request for 0..40 with 25 rows becomes 0..25.
			if (endRow > totalRows) {
				endRow = totalRows;
			}

			List<Map> results = new ArrayList<Map>();
			// 找到后再进行数据查询并格式化返回给前台的格式
			if (totalRows > 0) {
				query = session.createSQLQuery("select id, parentid, name from sm_department order by id");
				results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				Map<String, String> deptIdNameMap = new HashMap<String, String>();
				// 将上级部门的名字全部写入到子部门的名字中去（需保证上级部门在子部门之前出现，这里按ID排序）
				for (Map result : results) {
					// A parentid of -1 marks a top department, whose path is just its name. A
					// child gets its parent's path, a backslash and a space, then its own name. If
					// the parent has not been seen yet, the lookup gives null and the path starts
					// with "null".
					if (result.get("parentid").toString().equals("-1")) {
						deptIdNameMap.put(result.get("id").toString(), result.get("name").toString());
					} else {
						deptIdNameMap.put(result.get("id").toString(), deptIdNameMap.get(result.get("parentid").toString()) + "\\ " + result.get("name").toString());
					}
				}
				// Appends limit offset, count: a window of 20..60 gives "limit 20 , 40".
				query = session.createSQLQuery(dataSql.replace("${policyid}", ":policyid") + " limit "+ startRow + " , " + (endRow - startRow));
				query.setString("policyid", policyid);
				results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
				for (Map result : results) {
					
					// 格式化type字符串
					if (result.get("type") != null && result.get("type").equals("dept")) {
						result.put("type", I18nUtil.getI18NString("department"));
					} else {
						result.put("type", I18nUtil.getI18NString("user"));
					}
					
					// Replaces the department id with its path name from the map.
					result.put("dept", deptIdNameMap.get(result.get("dept").toString()));
				}
			}

			dsResponse.setTotalRows(totalRows);
			dsResponse.setStartRow(startRow);
			dsResponse.setEndRow(endRow);
			dsResponse.setData(results);
		} catch (Exception ex) {
			ex.printStackTrace();
			dsResponse.setFailure();
			// The exception message is sent back as the response data.
			dsResponse.setData(ex.getMessage());
			return dsResponse;
		} finally {
			try {
				// The commit runs on both success and failure, and its own errors are only
				// printed.
				HibernateDataSource.commitTransaction(trx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return dsResponse;
	}
}
