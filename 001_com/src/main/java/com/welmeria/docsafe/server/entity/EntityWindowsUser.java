/*
 * Maps one row of sm_windowsuser: a Windows account name and SID seen on the machine machineid,
 * bound to the application user in userid.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 计算机上登录的Windows用户
 */
@Entity
@Table(name = "sm_windowsuser")
public class EntityWindowsUser {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * Plain Long IDs rather than mapped relations, so this entity neither loads nor checks the
	 * machine or the bound user.
	 */
	private Long machineid;		// 计算机ID
	private Long userid;		// 绑定的用户ID
	private String windowsusername;		// Windows用户名
	/**
	 * Kept as a string exactly as stored; nothing here parses or checks its format.
	 */
	private String ssid;		// Windows用户SID

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getMachineid() {
		return machineid;
	}

	public void setMachineid(Long machineid) {
		this.machineid = machineid;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getWindowsusername() {
		return windowsusername;
	}

	public void setWindowsusername(String windowsusername) {
		this.windowsusername = windowsusername;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
