/*
 * JPA entity for table log_apply_offline, holding the offline-use settings of an application
 * linked by applyid. A row has three flags granting offline rights for owned, shared and hosted
 * documents, an offline validity period, and a window given both as begin/end dates and as
 * begin/end long times. Fields are plain values with no checks.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_offline")
public class EntityLogApplyOffline{
	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private long applyid;
	
	private boolean offlinepermiss_enown;//文档属主离线权限
	private boolean offlinepermiss_enshare;//文档分发离线权限
	private boolean offlinepermiss_enauth;//文档托管离线权限
	/**
	 * The unit of offlinetime is not defined here. Being a primitive int, it defaults to 0.
	 */
	private int offlinetime;//文档离线有效期
	/**
	 * The Date pair can be null, while the long pair below defaults to 0. Nothing here keeps begin
	 * before end or keeps the date and time pairs consistent.
	 */
	private Date date_begin;//离线起始日期
	private Date date_end;//离线结束日期
	private long time_begin;//离线起始时间
	private long time_end;//离线结束时间
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getApplyid() {
		return applyid;
	}
	public void setApplyid(long applyid) {
		this.applyid = applyid;
	}
	/**
	 * Boolean getters use the is prefix, so the underscore names yield bean properties such as
	 * offlinepermiss_enown.
	 */
	public boolean isOfflinepermiss_enown() {
		return offlinepermiss_enown;
	}
	public void setOfflinepermiss_enown(boolean offlinepermiss_enown) {
		this.offlinepermiss_enown = offlinepermiss_enown;
	}
	public boolean isOfflinepermiss_enshare() {
		return offlinepermiss_enshare;
	}
	public void setOfflinepermiss_enshare(boolean offlinepermiss_enshare) {
		this.offlinepermiss_enshare = offlinepermiss_enshare;
	}
	public boolean isOfflinepermiss_enauth() {
		return offlinepermiss_enauth;
	}
	public void setOfflinepermiss_enauth(boolean offlinepermiss_enauth) {
		this.offlinepermiss_enauth = offlinepermiss_enauth;
	}
	public int getOfflinetime() {
		return offlinetime;
	}
	public void setOfflinetime(int offlinetime) {
		this.offlinetime = offlinetime;
	}
	public Date getDate_begin() {
		return date_begin;
	}
	public void setDate_begin(Date date_begin) {
		this.date_begin = date_begin;
	}
	public Date getDate_end() {
		return date_end;
	}
	public void setDate_end(Date date_end) {
		this.date_end = date_end;
	}
	public long getTime_begin() {
		return time_begin;
	}
	public void setTime_begin(long time_begin) {
		this.time_begin = time_begin;
	}
	public long getTime_end() {
		return time_end;
	}
	public void setTime_end(long time_end) {
		this.time_end = time_end;
	}
	
	
}
