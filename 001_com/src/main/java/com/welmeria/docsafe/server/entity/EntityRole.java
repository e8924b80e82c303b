/*
 * JPA entity for sm_role: a role is only a generated id and a name.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 角色
 */
@Entity
@Table(name = "sm_role")
public class EntityRole {

	/**
	 * Assigned by the provider on insert; null on a new role until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;		// 角色ID
	private String rolename;		// 角色名称

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}

}
