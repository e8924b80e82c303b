/*
 * JPA entity for table log_apply_outward_odmauth_desc, holding answer text for an authorization
 * entry. It completes the chain log_apply_outward to odmauth to desc, with each step linked by
 * plain id values.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_outward_odmauth_desc")

public class EntityLogApplyOutwardOdmauthDesc{
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	/**
	 * This is a primitive long, so 0 means no authorization entry is linked.
	 */
	private long outwardodmauthid;//log_apply_outward_odmauth表唯一 ID
	private String descr;//授权描述问题的答案
	

	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getOutwardodmauthid() {
		return outwardodmauthid;
	}
	public void setOutwardodmauthid(long outwardodmauthid) {
		this.outwardodmauthid = outwardodmauthid;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	
}
