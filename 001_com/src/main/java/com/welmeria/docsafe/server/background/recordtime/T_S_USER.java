/*
 * Checks a login reported by a client. user() looks for an EntityUser with the given username, the
 * Base64 form of the password bytes and the role id parsed from c_type, answering "1" when any row
 * matches and "0" otherwise or on error. The setters must be called first; machineID and c_userid
 * play no part in the check.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.belvenix.hibernate.HibernateDataSource;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.List;

import org.apache.catalina.util.Base64;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class T_S_USER implements java.io.Serializable
{
	private static Logger log = Logger.getLogger(T_S_MACHINEINFO.class);
	private String c_username;
	private String c_userid;
	private String c_pwd;
	private String c_type;
	
	public String user( String machineID )
	{
		Transaction trx = HibernateDataSource.startTransaction( );
		Session session = HibernateDataSource.getTransactionSession( trx );
		try {
			// getBytes() uses the platform default charset, which has to produce the same bytes
			// that were Base64-encoded when the stored password was written.
			List userlist = session.createCriteria(EntityUser.class)
			.add(Restrictions.eq("username", c_username))
//密码以Base64编码形式存入数据库
			.add(Restrictions.eq("password", new String(Base64.encode(c_pwd.getBytes()))))
			.add(Restrictions.eq("roleid", DocsafeUtility.string2Long( c_type)))
			.list();
			if ( userlist.size() != 0 )
			{
				return "1";
			}else
			{
				return "0";
			}
		}
		catch (Exception e)
		{
			// A null password or any query error is logged and falls through to "0" after the
			// commit.
			log.error(e);
		}
		finally
		{
			try {
				HibernateDataSource.commitTransaction( trx );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	
	public String getC_username() {
		return c_username;
	}
	public void setC_username(String c_username) {
		this.c_username = c_username;
	}
	public String getC_pwd() {
		return c_pwd;
	}
	public void setC_pwd(String c_pwd) {
		this.c_pwd = c_pwd;
	}
	public String getC_type() {
		return c_type;
	}
	public void setC_type(String c_type) {
		this.c_type = c_type;
	}

	public String getC_userid() {
		return c_userid;
	}

	public void setC_userid(String c_userid) {
		this.c_userid = c_userid;
	}
	
}
