/*
 * JPA entity for log_authorizea_authar: each row names one party an authorization record was
 * granted to, tied to that record by authorizeaid; a grant to several parties has several rows.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 授权记录的被授权者
 */
@Entity
@Table(name = "log_authorizea_authar")
public class EntityLogAuthorizeaAuthar {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	private long authorizeaid;		// log_authorizea表ID
	/**
	 * Read type before code, since the format of code depends on it.
	 */
	private String code;		// 部门编码或用户UUID
	private Integer type;		// 1部门，2用户

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAuthorizeaid() {
		return authorizeaid;
	}

	public void setAuthorizeaid(long authorizeaid) {
		this.authorizeaid = authorizeaid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
