/*
 * JPA entity for table sm_gatewaypolicy. Each row pairs a client-side IP and local port with a
 * gateway IP and port, plus a remark and the id of the policy it belongs to. Unlike
 * EntityComputer, it does not implement Serializable.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 网关策略
 */
@Entity
@Table(name = "sm_gatewaypolicy")
public class EntityGatewayPolicy {

	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;
	
	private String sip;  			           //客户机加密ip
	private String gip;                       //网关上面的ip
	/**
	 * sport and gport are primitive ints, so a new instance holds 0 and neither can represent an
	 * absent port.
	 */
	private int sport;                               //客户端加密程序本地端口
	private int gport;                               //网关自动分配
	private String descr;                          //备注
	/**
	 * The policy link is a plain Long value rather than a relation, so many rows can share one
	 * policyid and existence is not checked.
	 */
	private Long policyid;			//对应策略ID
	
	
	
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
	
	
}
