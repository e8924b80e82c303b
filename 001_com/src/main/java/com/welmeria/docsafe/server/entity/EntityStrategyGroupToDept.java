/*
 * Maps one row of sm_strategygrouptodept, linking a strategy group to a department identified by
 * its code string.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 部门应用的策略组
 */
@Entity
@Table(name = "sm_strategygrouptodept")
public class EntityStrategyGroupToDept {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private Long strategygroupid;		// 策略组ID
	/**
	 * A code string, not the numeric department ID that EntityUser keeps in deptid;
	 * DepartmentUtil.getDeptCodeByID turns such an ID into a code.
	 */
	private String deptcode;		// 部门编码

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStrategygroupid() {
		return strategygroupid;
	}

	public void setStrategygroupid(Long strategygroupid) {
		this.strategygroupid = strategygroupid;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

}
