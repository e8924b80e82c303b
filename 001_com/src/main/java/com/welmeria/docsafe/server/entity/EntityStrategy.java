/*
 * JPA entity for sm_strategy: one policy with its name, type, category, module and default flag,
 * all kept as strings.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 策略
 */
@Entity
@Table(name = "sm_strategy")
public class EntityStrategy {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;		// 策略ID
	private String name;		// 策略名称
	/**
	 * type and sort are separate free strings; this class fixes no allowed values for either.
	 */
	private String type;		// 策略类型
	private String sort;		// 策略类别
	private String module;		// 所属模块
	/**
	 * A String, not a boolean, so the default flag has to be compared as text.
	 */
	private String defaults;		// 是否默认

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getDefaults() {
		return defaults;
	}

	public void setDefaults(String defaults) {
		this.defaults = defaults;
	}

}
