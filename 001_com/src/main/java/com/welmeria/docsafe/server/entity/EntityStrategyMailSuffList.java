/*
 * Maps one row of sm_strategymailsufflist, a single suffix string with no policyid, so entries are
 * not tied to any one policy.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 邮件附件后缀列表
 */
@Entity
@Table(name = "sm_strategymailsufflist")
public class EntityStrategyMailSuffList {

	/**
	 * Key chosen by the JPA provider under GenerationType.AUTO; null on a new object until
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String mailname;		// 后缀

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

}
