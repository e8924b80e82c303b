/*
 * JPA entity for log_run: one runtime log entry from a computer, with its time, machine, text,
 * type and level, stored as a flat row with no links to other tables.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 计算机运行日志
 */
@Entity
@Table(name = "log_run")
public class EntityLogRun {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	private Date time;
	private String machineID;		// 计算机编号
	private String descr;		// 描述
	private Integer type;		// 日志类型
	/**
	 * Boxed, so type and level may be null; a SQL filter such as level >= 2 skips those rows,
	 * because comparisons with null are never true.
	 */
	private Integer level;		// 日志级别

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getMachineID() {
		return machineID;
	}

	public void setMachineID(String machineID) {
		this.machineID = machineID;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

}
