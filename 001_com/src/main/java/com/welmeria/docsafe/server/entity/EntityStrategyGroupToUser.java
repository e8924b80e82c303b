/*
 * Maps one row of sm_strategygrouptouser, assigning strategy group strategygroupid to the user
 * whose ID is in userid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户应用的策略组
 */
@Entity
@Table(name = "sm_strategygrouptouser")
public class EntityStrategyGroupToUser {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private Long strategygroupid;		// 策略组ID
	/**
	 * Same Long type as EntityUser.id; it is a plain value, so deleting a user does not touch this
	 * row through the mapping.
	 */
	private Long userid;		// 用户ID

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStrategygroupid() {
		return strategygroupid;
	}

	public void setStrategygroupid(Long strategygroupid) {
		this.strategygroupid = strategygroupid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

}
