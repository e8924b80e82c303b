/*
 * JPA entity for table sm_strategymailsufflisttouser, pairing a mailid with a user id and
 * department code plus a type flag. It uses the same field layout as the send-list entity but maps
 * to its own table.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategymailsufflisttouser")
public class EntityStrategyMailSuffListToUser {
	/**
	 * The key is generated on insert under the AUTO strategy, so leave it null when creating a
	 * row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;			
	private Long mailid;
	private Long userid;				//用户id
	private String deptcode;			//部门code
	/**
	 * Boxed Long: the value may be null, not only 0 or 1.
	 */
	private Long type;					//应用 0 不应用  1应用
	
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
