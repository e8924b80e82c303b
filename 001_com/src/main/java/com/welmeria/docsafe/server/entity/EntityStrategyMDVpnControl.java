/*
 * Stores one rule of a policy as a row of sm_strategymdvpncontrol: an address range from beginip
 * to endip, a port range from beginport to endport, and a mac string, linked by policyid. The
 * accessors enforce no order between begin and end values and no address format.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategymdvpncontrol")
public class EntityStrategyMDVpnControl {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;

	private String beginip;
	private String endip;
	/**
	 * Ports are Integer rather than int, so an entry can leave either end null, where the int
	 * ports of other entities would start at 0.
	 */
	private Integer beginport;
	private Integer endport;
	private String mac;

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

	public String getBeginip() {
		return beginip;
	}

	public void setBeginip(String beginip) {
		this.beginip = beginip;
	}

	public String getEndip() {
		return endip;
	}

	public void setEndip(String endip) {
		this.endip = endip;
	}

	public Integer getBeginport() {
		return beginport;
	}

	public void setBeginport(Integer beginport) {
		this.beginport = beginport;
	}

	public Integer getEndport() {
		return endport;
	}

	public void setEndport(Integer endport) {
		this.endport = endport;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
