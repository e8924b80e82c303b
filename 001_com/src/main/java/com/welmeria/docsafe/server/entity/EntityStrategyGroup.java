/*
 * Maps one row of table sm_strategygroup, which holds only a generated key and a group name.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 策略组
 */
@Entity
@Table(name = "sm_strategygroup")
public class EntityStrategyGroup {

	/**
	 * Key chosen by the JPA provider under GenerationType.AUTO; the link tables refer to it as
	 * strategygroupid.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String name;		// 策略组名称

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
