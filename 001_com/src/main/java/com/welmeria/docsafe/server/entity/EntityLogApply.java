/*
 * JPA entity for log_apply: one request a client filed, with who filed it, its type and reason,
 * the approver the client named, and its place in a multi-step approval tracked by curnode against
 * totalnode. Per-step approvers are kept in other tables such as log_apply_node_user.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 申请记录
 */
@Entity
@Table(name = "log_apply")
public class EntityLogApply {

	/**
	 * A primitive long, so a new object reads 0 rather than null before it is saved; code telling
	 * new rows from saved ones cannot test for null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	private Date time;		// 申请时间
	private String applyid;		// 客户端生成的申请ID
	/**
	 * Boxed, so status can be null before it is first set, unlike the primitive counters and flags
	 * below.
	 */
	private Integer status;		// 状态：1申请中，2通过，3拒绝
	private String userid;		// 申请人UUID
	private Integer type;		// 申请类型
	private String reason;		// 申请理由
	/**
	 * With default naming, the columns keep these underscored names, and so do the getters and
	 * setters.
	 */
	private String approval_approvalname;		// 指定审批人名称
	private String approval_approvalid;		// 指定审批人ID
	/**
	 * Primitive ints, so both counters start at 0 on a new object instead of null.
	 */
	private int curnode;		// 当前审批节点
	private int totalnode;		// 审批节点总数
	/**
	 * Primitive booleans default to false, so a new request starts not valid and with applydecrypt
	 * off until set.
	 */
	private boolean valid;		// 是否有效
	private boolean applydecrypt;		// 文档原文申请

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

	public String getApplyid() {
		return applyid;
	}

	public void setApplyid(String applyid) {
		this.applyid = applyid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getApproval_approvalname() {
		return approval_approvalname;
	}

	public void setApproval_approvalname(String approval_approvalname) {
		this.approval_approvalname = approval_approvalname;
	}

	public String getApproval_approvalid() {
		return approval_approvalid;
	}

	public void setApproval_approvalid(String approval_approvalid) {
		this.approval_approvalid = approval_approvalid;
	}

	public int getCurnode() {
		return curnode;
	}

	public void setCurnode(int curnode) {
		this.curnode = curnode;
	}

	public int getTotalnode() {
		return totalnode;
	}

	public void setTotalnode(int totalnode) {
		this.totalnode = totalnode;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isApplydecrypt() {
		return applydecrypt;
	}

	public void setApplydecrypt(boolean applydecrypt) {
		this.applydecrypt = applydecrypt;
	}

}
