/*
 * JPA entity for table sm_syslog, with one row per logged operation. Each row records the client
 * IP, user name, time, numeric action type, description and level. Instances are built either with
 * the six-argument constructor or with the no-argument constructor plus setters.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 系统操作日志 实体类
 */
@Entity
@Table(name = "sm_syslog")
public class EntitySysLog {

	/**
	 * A wrapper Long, so the id is null until the provider assigns a generated value on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String ip;// ip地址
	private String username;// 用户名
	private Date actiontime;// 操作时间
	private int actiontype;// 操作类型
	private String actiondesc; // 备注信息
	private int actionlevel; // 日志等级

	/**
	 * Fills every column except id, which is left to generation.
	 */
	public EntitySysLog(String ip, String username, Date actiontime, int actiontype, String actiondesc, int actionlevel) {
		super();
		this.ip = ip;
		this.username = username;
		this.actiontime = actiontime;
		this.actiontype = actiontype;
		this.actiondesc = actiondesc;
		this.actionlevel = actionlevel;
	}

	/**
	 * JPA needs a no-argument constructor to build instances when loading rows.
	 */
	public EntitySysLog() {
		super();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getActiontype() {
		return actiontype;
	}

	public void setActiontype(int actiontype) {
		this.actiontype = actiontype;
	}

	public String getActiondesc() {
		return actiondesc;
	}

	public void setActiondesc(String actiondesc) {
		this.actiondesc = actiondesc;
	}

	public int getActionlevel() {
		return actionlevel;
	}

	public void setActionlevel(int actionlevel) {
		this.actionlevel = actionlevel;
	}

	public Date getActiontime() {
		return actiontime;
	}

	public void setActiontime(Date actiontime) {
		this.actiontime = actiontime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
