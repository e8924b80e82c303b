/*
 * JPA entity for table sm_strategytouser that links a strategy id to a single user id, with Long
 * flags decryptProcess and apply. It has the same shape as the department link entity, except that
 * userid replaces deptcode.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_strategytouser")
public class EntityStrategyToUser {
	/**
	 * Filled in by the persistence provider on insert under the AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;				//id
	
	private Long strategyid;		//策略ID
	
	private Long userid;			//用户id
	
	/**
	 * Boxed Long: null is possible alongside 0 and 1, so unboxing an unset value would throw.
	 */
	private Long decryptProcess;	// 0 无权调用 1调用
	
	private Long apply;				//应用 0 不应用  1应用
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getStrategyid() {
		return strategyid;
	}

	public void setStrategyid(Long strategyid) {
		this.strategyid = strategyid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getDecryptProcess() {
		return decryptProcess;
	}

	public void setDecryptProcess(Long decryptProcess) {
		this.decryptProcess = decryptProcess;
	}

	public Long getApply() {
		return apply;
	}

	public void setApply(Long apply) {
		this.apply = apply;
	}
	
	
}
