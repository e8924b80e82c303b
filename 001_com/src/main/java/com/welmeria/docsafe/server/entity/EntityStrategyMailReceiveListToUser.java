/*
 * Ties a mail entry, referenced by mailid, to a user id or a department code as a row of
 * sm_strategymailreceivelisttouser. Its fields and type codes match the process-list entity, and
 * only the table differs. Accessors copy values unchanged, and each Long field may be null.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategymailreceivelisttouser")
public class EntityStrategyMailReceiveListToUser {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	/**
	 * Id of the referenced mail entry, kept as a plain Long with no JPA relationship mapping, so
	 * nothing here checks that the row exists.
	 */
	private Long mailid;
	
	//关联的用户id
	private Long userid; 

	//关联的部门代码
	private String deptcode;
	
	//类型
	private Long type;	//0：安全接收 1：安全收件

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public Long getMailid() {
		return mailid;
	}

	public void setMailid(Long mailid) {
		this.mailid = mailid;
	}
	
}
