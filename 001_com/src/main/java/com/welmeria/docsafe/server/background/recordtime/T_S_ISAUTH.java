/*
 * Checks whether any user row has c_docid as its username and c_userid as its password. It returns
 * "1" for at least one match, and "0" when there is no match or the query throws; the machineID
 * argument is not used. The transaction is committed in the finally block, and a failed commit is
 * only printed, so the result already chosen stands.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityUser;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class T_S_ISAUTH implements Serializable{
	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);

	private String c_docid; //账号
	private String c_userid; //密码

	public String auth(String machineID){
		Transaction trx = HibernateDataSource.startTransaction();
		Session session= HibernateDataSource.getTransactionSession(trx);
		try {
			Criteria criteria = session.createCriteria(EntityUser.class);
			criteria.add(Restrictions.eq("username",c_docid));
			criteria.add(Restrictions.eq("password",c_userid));
			List<EntityUser> userList = criteria.list();
			if(userList.size() != 0){
				return "1";
			}
			return "0";
		}
		catch (Exception e) {
			log.error(e);
			return "0";
		}
		finally {
			try {
				HibernateDataSource.commitTransaction(trx);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String getC_docid() {
		return c_docid;
	}
	public void setC_docid(String c_docid) {
		this.c_docid = c_docid;
	}
	public String getC_userid() {
		return c_userid;
	}
	public void setC_userid(String c_userid) {
		this.c_userid = c_userid;
	}
}
