/*
 * Returns the mail server settings for one user or one department as a single-row list for the
 * client. fetch picks the mode from which criteria key is present and reads matching
 * EntityStrategyMail rows through a Hibernate Criteria. It copies allowsetupmailserver,
 * mailserver, port and personmail from the first row into a map; with no row, the map holds only
 * port 25. The read runs in a transaction committed in the finally block.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityStrategyMail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StrategyMailDMI {

    public DSResponse fetch(DSRequest dsRequest) {
        DSResponse dsResponse = new DSResponse();
        Transaction trx = HibernateDataSource.startTransaction();
        Session session = null;
        try {
        	session = HibernateDataSource.getTransactionSession(trx);
    		// 获取SmartGwt送过来的条件（此步骤不涉及JPA）
            int type = 0;
            Object userid = null;
            // strategyMailUser is checked first, so it wins when both keys are present; with
            // neither key, type stays 0, no data is set and the response goes back empty.
            if ((userid = dsRequest.getCriteria().get("strategyMailUser")) != null) {
                //查询单个用户的邮件服务器
                type = 1;
            } else if ((userid = dsRequest.getCriteria().get("strategyMailDept")) != null) {
                //查询一个部门的邮件服务器
                type = 2;
            }
            
            // The user id arrives as an object and is parsed from its string form; a non-numeric
            // value throws, and the method then returns null.
            if (type == 1) {
            	
            	//创建要查询的Criteria对象，使用该对象来设置查询条件
                Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyMail");
                //创建Criterion对象(相当于where userid=?)
                Criterion criterion = Restrictions.eq("userid", Long.valueOf(userid.toString()));
                //将查询条件加入
                c.add(criterion);
                List clist = c.list();
                //获取出策略数据
                EntityStrategyMail strategymail = clist.isEmpty() ? null : (EntityStrategyMail) clist.get(0);
        		//设置有一封邮件服务器
				List list = new ArrayList();
				// Only the first match is used. With none, the client still gets one row, with
				// port set to 25 and the other fields absent.
				if(strategymail != null){
					        	Map map = new HashMap();
		    				    map.put("allowsetupmailserver", strategymail.isAllowsetupmailserver());
		    				    map.put("mailserver", strategymail.getMailserver());
		    				    map.put("port", strategymail.getPort());
		    				    map.put("personmail", strategymail.getPersonmail());
		    	            list.add(map);
				}else{
					
	    	    	Map map = new HashMap();
			    	map.put("port", 25);
		    				
			    				
	    	            list.add(map);
				}
				dsResponse.setData(list);
            }else if (type == 2) {
            	//创建要查询的Criteria对象，使用该对象来设置查询条件
                Criteria c = session.createCriteria("com.welmeria.docsafe.server.entity.EntityStrategyMail");
                //创建Criterion对象(相当于where deptcode=?)
                Criterion criterion = Restrictions.eq("deptcode", userid.toString());
                //将查询条件加入
                c.add(criterion);
                // Department rows are matched on deptcode as a string; a department may have
                // several rows, and only the first is copied.
                List clist = c.list();
                //获取出策略数据(部门可能不止一个邮件服务器)
                
        		//设置有一封邮件服务器
				List list = new ArrayList();
				if(clist.size() > 0){
					EntityStrategyMail strategymail = (EntityStrategyMail) c.list().get(0);
					        	Map map = new HashMap();
		    				    map.put("allowsetupmailserver", strategymail.isAllowsetupmailserver());
		    				    map.put("mailserver", strategymail.getMailserver());
		    				    map.put("port", strategymail.getPort());
		    				    map.put("personmail", strategymail.getPersonmail());
		    	            list.add(map);
				}else{
					
	    	    	Map map = new HashMap();
			    	map.put("port", 25);
		    				
			    				
	    	            list.add(map);
				}
				dsResponse.setData(list);
            }
        } catch (Exception e) {
            // Any failure returns null instead of a response; the finally block still commits the
            // transaction.
            return null;
        } finally {
            try {
                // A commit error is only printed, and the response built so far is still returned.
                HibernateDataSource.commitTransaction(trx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dsResponse;
    }
}
