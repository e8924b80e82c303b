/*
 * Serves a paged list of users whose roleid is greater than 4, each with their computer's id, jxjm
 * and ip and their miji and department code, filtered by the criteria a grid sends. fetch first
 * checks the department scope. It then turns each criterion into a WHERE fragment, adding a
 * positional value for most fields. A count query and a limited data query share that fragment and
 * those values. The user-id form of the same query is kept in the HTTP session with its values,
 * and all of it runs in one transaction committed in the finally block.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.util.SQLUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;

public class StrategyDetailDMI {
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * 用来返回查询之后的列表(使用sql)
   * return DSResponse
   * @throws Exception 抛出异常到datasource去处理
   */
  public DSResponse fetch(DSRequest dsRequest) throws Exception {
	  //检验用户查询部门是否符合条件
	  DeptPurviewUtil.checkDept(dsRequest);
    // The three queries share one FROM and base WHERE so a single whereSql can be appended to
    // each; the LEFT JOIN keeps users without a computer, whose c columns come back null.
    String countSql = "select count(u.id) as num"
      + " from sm_user u LEFT JOIN sm_computer c on u.id = c.userid, sm_department d"
      + " where u.roleid > 4 and u.deptid = d.id ";
    String userIdSql = "select u.id"
      + " from sm_user u LEFT JOIN sm_computer c on u.id = c.userid, sm_department d"
      + " where u.roleid > 4 and u.deptid = d.id ";
    String dataSql = "select u.id as id, c.id as machineid, c.jxjm as jxjm, c.ip as ip, u.id as uid," +
    		"u.username as username, u.miji as miji, d.code as code" +
    		" from sm_user u LEFT JOIN sm_computer c on u.id = c.userid, sm_department d" +
    		" where u.roleid > 4 and u.deptid = d.id ";
    // Collects " and ..." fragments; its '?' placeholders must stay in the same order as the
    // values in valueList, because parameters are bound by position.
    String whereSql = "";

    // 开启事务
    Transaction trx = HibernateDataSource.startTransaction();
    Session session = null;
    try {
      // 获取session
      session = HibernateDataSource.getTransactionSession(trx);
      // 获取SmartGwt送过来的条件（此步骤不涉及JPA）
      List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
      // 将查询条件加入到sql语句中
      List valueList = new ArrayList();
      // The criteria map must hold a "criteria" list; if it is absent this loop throws and the
      // request fails.
      for (Map criteriaMap : criteriaList ) {
        // advancedFilter的话，要找fieldName
        if (criteriaMap.get("fieldName") == null) continue;
        // 对sql语句拼接
        if (criteriaMap.get("fieldName").equals("strategyid")) {
          // The value has the form "kind,id,process"; for example "1,15,2" gives kind 1, id 15 and
          // process 2.
          String[] values = criteriaMap.get("value").toString().split(",");         
          // 长度应该为3
          if (values.length == 3) {
        	  // Kinds 1 and 2 build the same subqueries: "1,15,2" reads sm_strategygrouptouser
        	  // with strategygroupid = 15, while "1,15,0" reads sm_strategytouser with strategyid
        	  // = 15, decryptProcess = 0 and apply = 1. They differ only in the first boolean
        	  // passed to SQLUtil.getInSqlString. A non-numeric part makes valueOf throw, and the
        	  // catch turns that into a plain SQLException.
        	  try {
        		  // 判断 还是策略 策略id 加解密
        		  //以策略id为依据
        		  if (Integer.valueOf(values[0]) == 0) {
        			  // Kind 0 makes both queries match nothing, so the result is empty; a kind
        			  // other than 0, 1 or 2 adds no filter.
        			  whereSql += " and 1=2";
        		  }else if(Integer.valueOf(values[0]) == 1){
        			//1为单个策略
        			  if (Integer.valueOf(values[2]) == 2) {
                          // 如果是持续性策略
                          whereSql += SQLUtil.getInSqlString(session, "and", "u.id", 
                            "select s.userid from sm_strategygrouptouser s WHERE s.strategygroupid = " + Long.valueOf(values[1]), false, true);
                      } else {
                          // 如果不是持续性，就要加上 and s.decryptProcess = +对应的值
                          whereSql += SQLUtil.getInSqlString(session, "and", "u.id", 
                            "select s.userid from sm_strategytouser s WHERE s.strategyid = " + Long.valueOf(values[1]) + " and s.decryptProcess =" + Integer.valueOf(values[2]) + " and s.apply = 1", false, true);
                      }
        		  }else if(Integer.valueOf(values[0]) == 2){
        			  //2为组策略
        			  //以策略id为依据
        			  if (Integer.valueOf(values[2]) == 2) {
                          // 如果是持续性策略
                          whereSql += SQLUtil.getInSqlString(session, "and", "u.id", 
                            "select s.userid from sm_strategygrouptouser s WHERE s.strategygroupid = " + Long.valueOf(values[1]), true, true);
                      } else {
                          // 如果不是持续性，就要加上 and s.decryptProcess = +对应的值
                          whereSql += SQLUtil.getInSqlString(session, "and", "u.id", 
                            "select s.userid from sm_strategytouser s WHERE s.strategyid = " + Long.valueOf(values[1]) + " and s.decryptProcess =" + Integer.valueOf(values[2]) + " and s.apply = 1", true, true);
                      }
        		  }
        		  
  		
        	  } catch (Exception e) {
        		  throw new SQLException();
        	  }	  
          } else {
        	  // A value that does not split into exactly three parts, such as "1,15", fails the
        	  // whole request.
        	  throw new SQLException();
          }
                   
        } else if (criteriaMap.get("fieldName").equals("machineid")) {
          // Each field branch appends one placeholder and one value, which keeps the two in step;
          // the strategyid branch adds none.
          whereSql += " and c.id = ?";
          valueList.add(criteriaMap.get("value"));
        } else if (criteriaMap.get("fieldName").equals("jxjm")) {
          // jxjm, ip and username match anywhere in the text; for example "10.1" becomes "%10.1%".
          whereSql += " and c.jxjm like ?";
          valueList.add("%" + criteriaMap.get("value") + "%");
        } else if (criteriaMap.get("fieldName").equals("ip")) {
          whereSql += " and c.ip like ?";
          valueList.add("%" + criteriaMap.get("value") + "%");
        } else if (criteriaMap.get("fieldName").equals("username")) {
          whereSql += " and u.username like ?";
          valueList.add("%" + criteriaMap.get("value") + "%");
        } else if (criteriaMap.get("fieldName").equals("miji")) {
          whereSql += " and u.miji = ?";
          valueList.add(criteriaMap.get("value"));
        } else if (criteriaMap.get("fieldName").equals("code")) {
          // The department code matches as a prefix only, so "01" finds "01" and "0102" but not
          // "1001".
          whereSql += " and d.code like ?";
          valueList.add(criteriaMap.get("value")  + "%");
        }
      }
      
      // 创建DSResponse实例，并执行操作
      DSResponse dsResponse = new DSResponse();
      dsResponse.setSuccess();
      long totalRows = 0;
      long startRow = dsRequest.getStartRow();
      long endRow = dsRequest.getEndRow();
      // 首先选择出共有的列数
      SQLQuery query = session.createSQLQuery(countSql + whereSql);
      // The count query and the data query bind the same valueList by index, starting at 0.
      for (int i = 0; i < valueList.size(); i ++ ) {
        query.setParameter(i, valueList.get(i));
      }
      // The count query returns one row whose single column is read through its string form.
      totalRows = Long.valueOf(query.list().get(0).toString());
      // 检查拉取的行数是否合理
      if ( startRow > totalRows) {
        // If the requested window starts past the end, it moves back to the last 40 rows. For a
        // total of 100 and a request for rows 120 to 160, start becomes 60 and end becomes 100.
        startRow = (totalRows > 40) ? (totalRows - 40) : 0;
      }
      // For example, with a total of 50 and a request for rows 0 to 75, the end becomes 50.
      if ( endRow > totalRows ) {
        endRow = totalRows;
      }
      List results = new ArrayList();
      // With no matching rows the data query is skipped, results stays an empty list, and the
      // session attributes from an earlier search are left as they were.
      if (totalRows > 0) {
          // This uses the "limit offset, count" form, so rows 20 to 60 become " limit 20 , 40".
          query = session.createSQLQuery(dataSql + whereSql
        		  +" limit " + startRow + " , " + (endRow - startRow));
        for (int i = 0; i < valueList.size(); i ++ ) {
          query.setParameter(i, valueList.get(i));
        }
        
        //查询之后,将查询的结果放入session中为导出用
        dsRequest.getHttpServletRequest().getSession().setAttribute("StrategyDetailSql", userIdSql + whereSql);
        // These two attributes belong together: the stored SQL selects only u.id, and its
        // placeholders line up with this list.
        dsRequest.getHttpServletRequest().getSession().setAttribute("StrategyDetailValueList", valueList);        
        
        // ALIAS_TO_ENTITY_MAP turns each row into a map keyed by the column aliases id, machineid,
        // jxjm, ip, uid, username, miji and code.
        results = query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
      }

      dsResponse.setTotalRows(totalRows);
      dsResponse.setStartRow(startRow);
      dsResponse.setEndRow(endRow);
      dsResponse.setData(results);
      return dsResponse;
    } catch( Exception e) {
      // Any failure is printed and passed on to the caller.
      e.printStackTrace();
      throw e;
    } finally {
      try {
        // The commit runs after both success and failure; an error here is only printed, so the
        // response or the original exception still reaches the caller.
        HibernateDataSource.commitTransaction(trx);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
