/*
 * Maps one row of sm_suff: a suffix string with a numeric type, tied to a data protection policy
 * through policyid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据保护策略的后缀
 */
@Entity
@Table(name = "sm_suff")
public class EntitySuff {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * A plain ID value rather than a mapped relation, so this entity neither loads nor checks the
	 * policy.
	 */
	private Long policyid;		// 所属数据保护策略ID
	private String name;		// 后缀
	/**
	 * Only the value 2 is named here; the field is boxed, so an unset type reads as null, not 0.
	 */
	private Integer type;		// 2备份后缀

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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

}
