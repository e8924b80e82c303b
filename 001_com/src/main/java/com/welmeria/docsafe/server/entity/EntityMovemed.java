/*
 * JPA entity for sm_movemed: one registered removable storage medium with its identity (uuid,
 * label, serial number), capacity, keeper, classification level, type, password and owning
 * department.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 移动存储介质
 */
@Entity
@Table(name = "sm_movemed")
public class EntityMovemed {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private String uuid;		// 介质UUID
	private Date time;		// 登记时间
	private String label;		// 卷标
	private String serialno;		// 序列号
	/**
	 * Boxed Long, so a medium of unknown capacity holds null.
	 */
	private Long size;		// 容量
	private String keeper;		// 保管人
	private Integer dense;		// 密级
	private Integer type;		// 介质类型
	private String password;		// 口令
	/**
	 * A String, matching the type of EntityDepartment.code rather than that entity's Long id.
	 */
	private String depid;		// 所属部门编码

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getKeeper() {
		return keeper;
	}

	public void setKeeper(String keeper) {
		this.keeper = keeper;
	}

	public Integer getDense() {
		return dense;
	}

	public void setDense(Integer dense) {
		this.dense = dense;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDepid() {
		return depid;
	}

	public void setDepid(String depid) {
		this.depid = depid;
	}

}
