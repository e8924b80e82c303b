/*
 * Maps one row of sm_strategymailreceivelist, a mail address or domain with a text description;
 * with no policyid, entries belong to no single policy.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 邮件接收白名单
 */
@Entity
@Table(name = "sm_strategymailreceivelist")
public class EntityStrategyMailReceiveList {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * Stored as given; this entity does not check its form or whether the same value appears
	 * twice.
	 */
	private String mailname;		// 邮件地址或域名
	private String username;		// 描述

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMailname() {
		return mailname;
	}

	public void setMailname(String mailname) {
		this.mailname = mailname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
