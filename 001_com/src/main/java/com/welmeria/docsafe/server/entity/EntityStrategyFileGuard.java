/*
 * Records one guarded file entry of a policy as a row of sm_strategyfileguard: a relative path
 * name, an access value and a type, linked to the policy by policyid. The accessors pass values
 * through unchanged, so desiredaccess and type hold whatever ints the caller supplies, and both
 * are 0 on a new instance.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategyfileguard")
public class EntityStrategyFileGuard {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	private String name;	//文件路径名称,相对路径
	
	private int desiredaccess;	//用户权限
	
	private int type;
	
	//所属策略的id，外键
	private Long policyid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDesiredaccess() {
		return desiredaccess;
	}

	public void setDesiredaccess(int desiredaccess) {
		this.desiredaccess = desiredaccess;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
