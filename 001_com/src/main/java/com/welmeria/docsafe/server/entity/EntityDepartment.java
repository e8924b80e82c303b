/*
 * JPA entity for sm_department: one department per row, linked to its parent by parentID, with a
 * dotted code, a sharing level, a key, an approval flow and the source it came from.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 部门
 */
@Entity
@Table(name = "sm_department")
public class EntityDepartment {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;		// 部门ID
	private String name;		// 部门名称
	private String code;		// 部门编码，如001.002
	/**
	 * Roots hold -1, not null, so a query for top-level departments has to test for -1.
	 */
	private Long parentID;		// 上级部门ID，根部门为-1
	private String share;		// 共享级别
	private String uuid;		// 部门UUID
	private String deptkey;		// 部门密钥
	private Long flowid;		// 审批流程ID
	/**
	 * Integer, so null is possible alongside the two listed sources.
	 */
	private Integer source;		// 来源：1本地，2同步
	private String uSNCreated;		// 同步源的uSNCreated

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getParentID() {
		return parentID;
	}

	public void setParentID(Long parentID) {
		this.parentID = parentID;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeptkey() {
		return deptkey;
	}

	public void setDeptkey(String deptkey) {
		this.deptkey = deptkey;
	}

	public Long getFlowid() {
		return flowid;
	}

	public void setFlowid(Long flowid) {
		this.flowid = flowid;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public String getUsncreated() {
		return uSNCreated;
	}

	public void setUsncreated(String uSNCreated) {
		this.uSNCreated = uSNCreated;
	}

}
