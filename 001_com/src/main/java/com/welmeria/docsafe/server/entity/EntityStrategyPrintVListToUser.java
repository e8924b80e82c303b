/*
 * JPA entity for table sm_strategyprintvlisttouser that links a printid to a user id and
 * department code, with a type flag. The printid is stored as a plain Long with no JPA
 * relationship, and the class only gets and sets values.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategyprintvlisttouser")
public class EntityStrategyPrintVListToUser {
	/**
	 * The key is assigned by the provider on insert under the AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;			
	private Long printid;
	private Long userid;				//用户id
	private String deptcode;			//部门code
	/**
	 * Boxed Long; unset rows may hold null instead of 0 or 1.
	 */
	private Long type;					//应用 0 不应用  1应用
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getPrintid() {
		return printid;
	}
	public void setPrintid(Long printid) {
		this.printid = printid;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public String getDeptcode() {
		return deptcode;
	}
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}
	public Long getType() {
		return type;
	}
	public void setType(Long type) {
		this.type = type;
	}


	
}
