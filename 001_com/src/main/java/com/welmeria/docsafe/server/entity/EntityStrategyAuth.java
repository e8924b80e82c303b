/*
 * JPA entity for sm_strategyauth: one grantee of a policy, linked by policyid, where item holds a
 * department code or a user UUID.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 授权策略的授权对象
 */
@Entity
@Table(name = "sm_strategyauth")
public class EntityStrategyAuth {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private Long policyid;		// 所属策略ID
	private String item;		// 部门编码或用户UUID
	/**
	 * The text dept or user, while EntityLogAuthorizeaAuthar marks the same choice with the
	 * numbers 1 and 2.
	 */
	private String type;		// dept或user

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
