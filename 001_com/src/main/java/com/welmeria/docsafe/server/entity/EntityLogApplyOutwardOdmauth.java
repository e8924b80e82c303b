/*
 * JPA entity for table log_apply_outward_odmauth, storing one authorization entry for an outward
 * record. The outward record is referenced by outwardid, and the entry holds an authorization type
 * and a password string. EntityLogApplyOutwardOdmauthDesc rows refer to this row's id.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_outward_odmauth")
public class EntityLogApplyOutwardOdmauth{
	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	
	/**
	 * Nothing here marks outwardid unique, so one outward record can own several entries.
	 */
	private long outwardid;//log_apply_outward表唯一 ID
	
	private int authtype;//授权权限
	private String psd;//密码授权的密码

	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getOutwardid() {
		return outwardid;
	}
	public void setOutwardid(long outwardid) {
		this.outwardid = outwardid;
	}
	public int getAuthtype() {
		return authtype;
	}
	public void setAuthtype(int authtype) {
		this.authtype = authtype;
	}
	public String getPsd() {
		return psd;
	}
	public void setPsd(String psd) {
		this.psd = psd;
	}
	

}
