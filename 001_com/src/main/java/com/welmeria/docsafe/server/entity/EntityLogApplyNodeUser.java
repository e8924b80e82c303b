/*
 * JPA entity for log_apply_node_user: one approver on one approval step, tied to that step by
 * nodeid, with the decision, its time and remarks; a step with several approvers has one row per
 * approver.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 申请审批节点的审批人
 */
@Entity
@Table(name = "log_apply_node_user")
public class EntityLogApplyNodeUser {

	/**
	 * Primitive long, so id, like nodeid, reads 0, not null, until it is set.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private long id;
	/**
	 * A bare id, not a JPA relation, so the node row is neither loaded nor cascaded with this one.
	 */
	private long nodeid;		// log_apply_node表ID
	private String username;		// 审批人名称
	private String userid;		// 审批人UUID
	private Integer status;		// 状态：1待审批，2通过，3拒绝
	/**
	 * approvaltime and approvalreason stay null until they are set.
	 */
	private Date approvaltime;		// 审批时间
	private String approvalreason;		// 审批意见
	/**
	 * The is-prefixed boolean yields the accessor isIsselectuser, while field access still maps
	 * the field name isselectuser.
	 */
	private boolean isselectuser;		// 是否选定的审批人
	private boolean termapproval;		// 是否允许跨版本审批

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNodeid() {
		return nodeid;
	}

	public void setNodeid(long nodeid) {
		this.nodeid = nodeid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Date getApprovaltime() {
		return approvaltime;
	}

	public void setApprovaltime(Date approvaltime) {
		this.approvaltime = approvaltime;
	}

	public String getApprovalreason() {
		return approvalreason;
	}

	public void setApprovalreason(String approvalreason) {
		this.approvalreason = approvalreason;
	}

	public boolean isIsselectuser() {
		return isselectuser;
	}

	public void setIsselectuser(boolean isselectuser) {
		this.isselectuser = isselectuser;
	}

	public boolean isTermapproval() {
		return termapproval;
	}

	public void setTermapproval(boolean termapproval) {
		this.termapproval = termapproval;
	}

}
