/*
 * Maps one membership row of sm_strategygrouptostrategy: strategy strategyid belongs to group
 * strategygroupid, with a decryptProcess setting kept per membership. Both IDs are plain Long
 * values, not mapped relations.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 策略组包含的策略
 */
@Entity
@Table(name = "sm_strategygrouptostrategy")
public class EntityStrategyGroupToStrategy {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private Long strategygroupid;		// 策略组ID
	private Long strategyid;		// 策略ID
	/**
	 * A boxed Long rather than a boolean, so a null column reads back as null and callers must
	 * tell it apart from 0.
	 */
	private Long decryptProcess;		// 0 无权调用 1调用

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

	public Long getStrategyid() {
		return strategyid;
	}

	public void setStrategyid(Long strategyid) {
		this.strategyid = strategyid;
	}

	public Long getDecryptProcess() {
		return decryptProcess;
	}

	public void setDecryptProcess(Long decryptProcess) {
		this.decryptProcess = decryptProcess;
	}

}
