/*
 * JPA entity for table log_apply_node, holding one approval node of an application. A row stores
 * the node's name and key, its priority, the number of approvers, two approver-selection flags,
 * the approval rule, and two approval toggles. Many nodes can point at one application through
 * applyid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_node")
public class EntityLogApplyNode{
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private long applyid;//log_apply表唯一ID
	private String nodename;//审批名称
	private String nodeid;//审批IDkey
	/**
	 * nodeno orders the nodes, but nothing here enforces uniqueness or a range.
	 */
	private int nodeno;//审批优先级
	private int usernum;//审批人数
	/**
	 * selectuser and isselectuser are separate columns. The second is reached through
	 * isIsselectuser/setIsselectuser, with bean property name isselectuser, so don't mix the two
	 * up.
	 */
	private boolean selectuser;//指定该审批节点的审批人
	private boolean isselectuser;//能否选择该审批节点的审批人
	/**
	 * Only 0 and 1 are given meaning, but any int is accepted and stored.
	 */
	private int rules;//0.单个人审批，1.多个人联合审批
	private boolean termapproval;//是否允许跨版本申请
	private boolean approvaldecrypt;//解密是否需要审批
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getApplyid() {
		return applyid;
	}
	public void setApplyid(long applyid) {
		this.applyid = applyid;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public int getNodeno() {
		return nodeno;
	}
	public void setNodeno(int nodeno) {
		this.nodeno = nodeno;
	}
	public int getUsernum() {
		return usernum;
	}
	public void setUsernum(int usernum) {
		this.usernum = usernum;
	}
	public boolean isSelectuser() {
		return selectuser;
	}
	public void setSelectuser(boolean selectuser) {
		this.selectuser = selectuser;
	}
	public boolean isIsselectuser() {
		return isselectuser;
	}
	public void setIsselectuser(boolean isselectuser) {
		this.isselectuser = isselectuser;
	}
	public int getRules() {
		return rules;
	}
	public void setRules(int rules) {
		this.rules = rules;
	}
	public boolean isTermapproval() {
		return termapproval;
	}
	public void setTermapproval(boolean termapproval) {
		this.termapproval = termapproval;
	}
	public boolean isApprovaldecrypt() {
		return approvaldecrypt;
	}
	public void setApprovaldecrypt(boolean approvaldecrypt) {
		this.approvaldecrypt = approvaldecrypt;
	}
	

}
