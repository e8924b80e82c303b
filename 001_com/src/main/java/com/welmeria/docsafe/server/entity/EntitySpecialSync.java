/*
 * JPA entity for sm_specialsync: the connection settings of one external database used as a sync
 * source, namely address, port, database name and credentials, plus whether sync runs
 * automatically.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 第三方数据库同步源：id 1为SQL Server，2为MySQL
 */
@Entity
@Table(name = "sm_specialsync")
public class EntitySpecialSync {

	/**
	 * The kind of database is told only by id, so these rows must keep ids 1 and 2; deleting and
	 * re-adding one would get a new generated id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String name;		// 名称
	/**
	 * Primitive boolean, so a new source is manual (false) until set.
	 */
	private boolean auto;		// 是否自动同步
	private String address;		// 地址
	/**
	 * Boxed, so a source may have no port stored (null).
	 */
	private Integer port;		// 端口
	private String dbname;		// 数据库名
	private String account;		// 帐号
	private String password;		// 口令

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

	public boolean isAuto() {
		return auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getDbname() {
		return dbname;
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
