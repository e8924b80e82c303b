/*
 * JPA entity for sm_folder: one directory path belonging to a data-protection policy through
 * policyid, with type telling plain folders from backup folders.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 数据保护策略的目录
 */
@Entity
@Table(name = "sm_folder")
public class EntityFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * A plain id, not a JPA relation, so no cascade ties folders to their policy.
	 */
	private Long policyid;		// 所属数据保护策略ID
	private String name;		// 目录
	private Integer type;		// 1普通目录，2备份目录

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
