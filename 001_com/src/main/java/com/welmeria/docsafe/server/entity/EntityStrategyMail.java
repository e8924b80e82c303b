/*
 * Holds one mail setting row of a policy in sm_strategymail: a server port, whether the client may
 * set its own server, the server and personal mail strings, and a link to a user by id or a
 * department by code. The type field tags the row's kind, with code 1 noted on the field. The
 * accessors store values unchanged and do no cross-check between userid and deptcode.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 策略使用邮箱服务器和账号、面向人员、文件平台的关联关系
 */
@Entity
@Table(name="sm_strategymail")
public class EntityStrategyMail {

	/**
	 * Null until the provider assigns it on insert under the AUTO strategy, and used as the key
	 * other rows can hold in their mailid.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	//邮服务器的端口
	private int port;
	
	//是否允许客户端自行设置邮箱服务器
	private boolean allowsetupmailserver;
	
	//邮箱服务器id
	private String mailserver;
	
	//个人绑定邮箱
	private String personmail;

	//关联的用户id
	private Long userid; 

	//关联的部门代码
	private String deptcode;
	
	//类型
	private Long type;	//1：邮件进程白名单
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public boolean isAllowsetupmailserver() {
		return allowsetupmailserver;
	}

	public void setAllowsetupmailserver(boolean allowsetupmailserver) {
		this.allowsetupmailserver = allowsetupmailserver;
	}

	public String getMailserver() {
		return mailserver;
	}

	public void setMailserver(String mailserver) {
		this.mailserver = mailserver;
	}

	public String getPersonmail() {
		return personmail;
	}

	public void setPersonmail(String personmail) {
		this.personmail = personmail;
	}
}
