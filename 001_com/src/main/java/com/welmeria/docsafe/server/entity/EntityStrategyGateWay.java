/*
 * Holds one boolean gateway setting of a policy as a row of sm_strategygateway, linked by
 * policyid. The flag is a primitive, so a new instance starts with it false until setEntdi is
 * called.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategygateway")
public class EntityStrategyGateWay {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	
	private boolean entdi;
	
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

	public boolean isEntdi() {
		return entdi;
	}

	public void setEntdi(boolean entdi) {
		this.entdi = entdi;
	}
}
