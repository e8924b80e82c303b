/*
 * JPA entity for sm_strategyallencrypt: one user's whole-disk encryption settings, with action and
 * mode, a comma-separated suffix list, run status, a valid marker and a version.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户的全盘加密策略
 */
@Entity
@Table(name = "sm_strategyallencrypt")
public class EntityStrategyAllEncrypt {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * A numeric user id, while log tables such as log_apply store a user UUID string instead.
	 */
	private Long userid;		// 用户ID
	private Integer action;		// 文件加密标志
	private Integer model;		// 加密模式
	/**
	 * One comma-joined string, such as "doc,xls,pdf", so adding or removing a suffix means
	 * rewriting the whole value.
	 */
	private String suffs;		// 后缀，多个“,”
	private Integer status;		// 执行状态
	private Long valid;		// 1有效，0已下发
	/**
	 * Boxed Long; nothing in this class changes it when other fields change.
	 */
	private Long ver;		// 版本

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public Integer getModel() {
		return model;
	}

	public void setModel(Integer model) {
		this.model = model;
	}

	public String getSuffs() {
		return suffs;
	}

	public void setSuffs(String suffs) {
		this.suffs = suffs;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getValid() {
		return valid;
	}

	public void setValid(Long valid) {
		this.valid = valid;
	}

	public Long getVer() {
		return ver;
	}

	public void setVer(Long ver) {
		this.ver = ver;
	}

}
