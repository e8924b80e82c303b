/*
 * Stores a pair of ids, processid and policyid, as a row of sm_strategygatewayprocess, besides its
 * own generated key. Both are plain Long columns with no JPA relationship mapping, and the
 * accessors copy them unchanged, null included.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategygatewayprocess")
public class EntityStrategyGatewayProcess {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	private Long processid;
	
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

	public Long getProcessid() {
		return processid;
	}

	public void setProcessid(Long processid) {
		this.processid = processid;
	}
}
