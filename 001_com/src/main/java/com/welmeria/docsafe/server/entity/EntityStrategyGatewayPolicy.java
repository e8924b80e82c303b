/*
 * Describes one gateway rule of a policy as a row of sm_strategygatewaypolicy: source and gateway
 * addresses, their ports, a description and an outcome flag, linked by policyid. Addresses are
 * plain strings and ports are ints. The accessors check neither format nor range, so a new
 * instance has both ports at 0.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategygatewaypolicy")
public class EntityStrategyGatewayPolicy {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	//源ip
	private String sip;
	
	//网关段ip
	private String gip;
	
	//源端口
	private int sport;
	
	//目的端口
	private int gport;
	
	//描述信息
	private String descr;
	//拒绝 true, 允许 false
	private boolean pass;
	
	//所属策略的id，外键
	private Long policyid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSip() {
		return sip;
	}

	public void setSip(String sip) {
		this.sip = sip;
	}

	public String getGip() {
		return gip;
	}

	public void setGip(String gip) {
		this.gip = gip;
	}

	public int getSport() {
		return sport;
	}

	public void setSport(int sport) {
		this.sport = sport;
	}

	public int getGport() {
		return gport;
	}

	public void setGport(int gport) {
		this.gport = gport;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}

	/**
	 * Returns the raw flag; its meaning is the one given on the field, where true is the refusing
	 * case.
	 */
	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}
}
