/*
 * JPA entity for table sm_strategyserverbackup that stores, for a policyid, a file server's
 * address, port, user name and password. The four connection fields are plain strings behind
 * getters and setters, and none of them is parsed or checked here.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_strategyserverbackup")
public class EntityStrategyServerBackup {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	/**
	 * Raw Long reference to a policy; it is not mapped as a JPA relationship.
	 */
	private Long policyid;	// 策略id
	
	private String fileserverip;
	/**
	 * The port is a String, so any numeric range check or conversion is up to the caller.
	 */
	private String fileserverport;
	private String fusername;
	private String fpassword;
	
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
	public String getFileserverip() {
		return fileserverip;
	}
	public void setFileserverip(String fileserverip) {
		this.fileserverip = fileserverip;
	}
	public String getFileserverport() {
		return fileserverport;
	}
	public void setFileserverport(String fileserverport) {
		this.fileserverport = fileserverport;
	}
	public String getFusername() {
		return fusername;
	}
	public void setFusername(String fusername) {
		this.fusername = fusername;
	}
	public String getFpassword() {
		return fpassword;
	}
	public void setFpassword(String fpassword) {
		this.fpassword = fpassword;
	}
	
}
