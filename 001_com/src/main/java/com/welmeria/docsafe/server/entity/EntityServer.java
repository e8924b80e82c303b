/*
 * JPA entity for sm_server: one server in the list, with a name, an address string and a flag
 * marking the main server.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 服务器列表
 */
@Entity
@Table(name = "sm_server")
public class EntityServer {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String name;		// 服务器名称
	private String ipaddress;		// IP地址
	/**
	 * Primitive boolean, so new entries are not main by default; nothing in this class limits how
	 * many rows have it set true.
	 */
	private boolean ismain;		// 是否主服务器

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

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public boolean isIsmain() {
		return ismain;
	}

	public void setIsmain(boolean ismain) {
		this.ismain = ismain;
	}

}
