/*
 * Holds two boolean switches of a policy, isserver and strongvpn, as a row of sm_strategymdvpn
 * linked by policyid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategymdvpn")
public class EntityStrategyMDVpn {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	/**
	 * The 0 and 1 in these comments correspond to false and true of the primitive boolean fields,
	 * and a new instance starts with both false.
	 */
	private boolean isserver;//0:否,1:是
	private boolean strongvpn;//0:否,1:是
	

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

	public boolean isIsserver() {
		return isserver;
	}

	public void setIsserver(boolean isserver) {
		this.isserver = isserver;
	}

	public boolean isStrongvpn() {
		return strongvpn;
	}

	public void setStrongvpn(boolean strongvpn) {
		this.strongvpn = strongvpn;
	}
}
