/*
 * Maps one row of sm_strategywhiteantiprocess: a process name tied to the policy whose ID sits in
 * policyid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 进程黑白名单策略的进程
 */
@Entity
@Table(name = "sm_strategywhiteantiprocess")
public class EntityStrategyWhiteAntiProcess {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * A plain ID value rather than a mapped relation, so this entity neither loads nor checks the
	 * owning policy.
	 */
	private Long policyid;		// 所属策略ID
	private String name;		// 进程名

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
