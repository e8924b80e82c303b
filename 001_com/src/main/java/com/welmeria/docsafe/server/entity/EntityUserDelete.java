/*
 * JPA entity for table sm_user_delete holding a user account record. It stores credentials,
 * security level, a set of boolean permission flags, comma-joined document scope limits, role and
 * department ids, and client message markers. Most accessors pass fields through unchanged. The
 * two scope limits are the exception: their setters take a List and store it comma-joined, while
 * their getters return the joined String as stored.
 */
package com.welmeria.docsafe.server.entity;

import com.welmeria.docsafe.server.util.Utility;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_user_delete")
public class EntityUserDelete {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	/**
	 * When the schema is generated from the entity, unique = true adds a unique constraint, so the
	 * database rejects a second row with the same username; nothing in this class checks for
	 * duplicates.
	 */
	@Column(unique = true)
	private String username;// 用户名
	private String password;// 口令
	private String userdesc;// 描述
	private String email;// 邮箱
	private String miji;// 密级
	private boolean swdmjkz;
	private boolean swdqqkz;
	private boolean wjwf;// 文件外发
	private boolean wjjm;// 文件加密
	private boolean lxsq;// 联系授权
	private boolean cjwf;// 创建外发
	private boolean cjjm;// 创建加密
	private boolean wjdj;// 文件定级
	private boolean wjsq;// 文件授权
	/**
	 * No setter takes a String for these two fields. Callers pass a List and read back the joined
	 * String, so a value set as [1, 2] is read as "1,2".
	 */
	private String sqwdfwxz;// 授权文档范围限制，逗号分隔
	private String djwdfwxz;// 定级文档范围限制，逗号分隔
	private String share;

	/**
	 * A single Long here, unlike the comma-joined role id text kept in EntityUserComputer.
	 */
	private Long roleid;// 角色ID
	private Long deptid;// 部门ID

	private String useruuid;// 用户UUID
	private String applyresultmessageVer;// 批复结果信息弹窗标识
	private String approvalmessageVer;// 转交批复信息弹窗标识
	private String userkey;// 用户密钥

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserdesc() {
		return userdesc;
	}

	public void setUserdesc(String userdesc) {
		this.userdesc = userdesc;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMiji() {
		return miji;
	}

	public void setMiji(String miji) {
		this.miji = miji;
	}

	public boolean getSwdmjkz() {
		return swdmjkz;
	}

	public void setSwdmjkz(boolean swdmjkz) {
		this.swdmjkz = swdmjkz;
	}

	public boolean getSwdqqkz() {
		return swdqqkz;
	}

	public void setSwdqqkz(boolean swdqqkz) {
		this.swdqqkz = swdqqkz;
	}

	public boolean getWjwf() {
		return wjwf;
	}

	public void setWjwf(boolean wjwf) {
		this.wjwf = wjwf;
	}

	public boolean isWjjm() {
		return wjjm;
	}

	public void setWjjm(boolean wjjm) {
		this.wjjm = wjjm;
	}

	public boolean getCjwf() {
		return cjwf;
	}

	public void setCjwf(boolean cjwf) {
		this.cjwf = cjwf;
	}

	public boolean getCjjm() {
		return cjjm;
	}

	public void setCjjm(boolean cjjm) {
		this.cjjm = cjjm;
	}

	public boolean getWjdj() {
		return wjdj;
	}

	public void setWjdj(boolean wjdj) {
		this.wjdj = wjdj;
	}

	public boolean getWjsq() {
		return wjsq;
	}

	public void setWjsq(boolean wjsq) {
		this.wjsq = wjsq;
	}

	public String getSqwdfwxz() {
		return sqwdfwxz;
	}

	public String getDjwdfwxz() {
		return djwdfwxz;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public Long getRoleid() {
		return roleid;
	}

	public void setRoleid(Long roleid) {
		this.roleid = roleid;
	}

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	public String getApplyresultmessageVer() {
		return applyresultmessageVer;
	}

	public void setApplyresultmessageVer(String applyresultmessageVer) {
		this.applyresultmessageVer = applyresultmessageVer;
	}

	public String getApprovalmessageVer() {
		return approvalmessageVer;
	}

	public void setApprovalmessageVer(String approvalmessageVer) {
		this.approvalmessageVer = approvalmessageVer;
	}

	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getUseruuid() {
		return useruuid;
	}

	public void setUseruuid(String useruuid) {
		this.useruuid = useruuid;
	}

	/**
	 * Returns the username alone, or null if it was never set.
	 */
	@Override
	public String toString() {
		return this.username;
	}

	public boolean isLxsq() {
		return lxsq;
	}

	public void setLxsq(boolean lxsq) {
		this.lxsq = lxsq;
	}

	/**
	 * Joins the elements with commas and cuts the trailing comma, so ["A", "B"] becomes "A,B".
	 * When Utility.isNull judges the list absent, the old value is kept. A null element is written
	 * as the text "null".
	 */
	@SuppressWarnings("rawtypes")
	public void setDjwdfwxz(List djwdfwxz) {
		if (!Utility.isNull(djwdfwxz)) {
			StringBuffer sb = new StringBuffer();
			for (Object pro : djwdfwxz) {
				sb.append(pro);
				sb.append(",");
			}
			this.djwdfwxz = sb.substring(0, sb.length() - 1);
		}
	}

	/**
	 * Uses the same joining rule as setDjwdfwxz: elements are joined with commas, the trailing
	 * comma is removed, and the previous value is kept when the list is judged absent.
	 */
	@SuppressWarnings("rawtypes")
	public void setSqwdfwxz(List sqwdfwxz) {
		if (!Utility.isNull(sqwdfwxz)) {
			StringBuffer sb = new StringBuffer();
			for (Object pro : sqwdfwxz) {
				sb.append(pro);
				sb.append(",");
			}
			this.sqwdfwxz = sb.substring(0, sb.length() - 1);
		}
	}

}
