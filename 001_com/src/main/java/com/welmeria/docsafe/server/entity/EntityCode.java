/*
 * JPA entity for sm_code: a lookup row pairing a numeric code with its display name inside a
 * category named by type, so a lookup needs both type and code.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 代码表
 */
@Entity
@Table(name = "sm_code")
public class EntityCode {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String type;		// 代码类别
	/**
	 * Boxed Integer, so a row may hold no code at all (null).
	 */
	private Integer code;		// 代码
	private String name;		// 代码名称

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
