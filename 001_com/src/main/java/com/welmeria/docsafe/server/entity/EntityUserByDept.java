/*
 * Maps rows of userbydept, which carry every column of EntityUser plus deptcode, so a user and a
 * department code are read as one entity. Unlike EntityUser it does not implement Serializable and
 * puts no unique flag on username. Field names, types and defaults match EntityUser, so values
 * copied field by field between the two keep their meaning.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 用户及其部门编码（视图userbydept）；增删改由HibernateDataSource转到EntityUser
 */
@Entity
@Table(name = "userbydept")
public class EntityUserByDept {

	/**
	 * Field access applies here as in EntityUser: each field name is its column name in
	 * userbydept, so a field renamed in only one of the two classes no longer reads the matching
	 * column.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;		// 用户ID
	/**
	 * No unique flag here, unlike EntityUser.username, so nothing in this mapping marks
	 * duplicates.
	 */
	private String username;		// 用户名
	private String password;		// 口令（Base64）
	private String userdesc;		// 描述
	private String email;		// 邮箱
	private String miji;		// 密级
	/**
	 * Nine primitive switches start false on a new object and have no null state, as in
	 * EntityUser.
	 */
	private boolean swdmjkz;
	private boolean swdqqkz;
	private boolean wjwf;
	private boolean wjjm;
	private boolean lxsq;
	private boolean cjwf;
	private boolean cjjm;
	private boolean wjdj;
	private boolean wjsq;
	private String sqwdfwxz;
	private String djwdfwxz;
	private String share;		// 共享级别
	/**
	 * Primitive long defaulting to 0, while deptid and flowid are boxed and default to null.
	 */
	private long roleid;		// 角色ID
	private Long deptid;		// 部门ID
	private String useruuid;		// 用户UUID
	private String applyresultmessageVer;		// 申请结果消息版本
	private String approvalmessageVer;		// 审批消息版本
	private String userkey;		// 用户密钥
	private Long flowid;		// 审批流程ID
	private String source;		// 来源：1本地，2同步
	private String loginname;		// 登录名
	private String uSNCreated;		// 同步源的uSNCreated
	/**
	 * The only field EntityUser lacks: a department code string kept next to the numeric deptid.
	 */
	private String deptcode;		// 部门编码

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

	public boolean isSwdmjkz() {
		return swdmjkz;
	}

	public void setSwdmjkz(boolean swdmjkz) {
		this.swdmjkz = swdmjkz;
	}

	public boolean isSwdqqkz() {
		return swdqqkz;
	}

	public void setSwdqqkz(boolean swdqqkz) {
		this.swdqqkz = swdqqkz;
	}

	public boolean isWjwf() {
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

	public boolean isLxsq() {
		return lxsq;
	}

	public void setLxsq(boolean lxsq) {
		this.lxsq = lxsq;
	}

	public boolean isCjwf() {
		return cjwf;
	}

	public void setCjwf(boolean cjwf) {
		this.cjwf = cjwf;
	}

	public boolean isCjjm() {
		return cjjm;
	}

	public void setCjjm(boolean cjjm) {
		this.cjjm = cjjm;
	}

	public boolean isWjdj() {
		return wjdj;
	}

	public void setWjdj(boolean wjdj) {
		this.wjdj = wjdj;
	}

	public boolean isWjsq() {
		return wjsq;
	}

	public void setWjsq(boolean wjsq) {
		this.wjsq = wjsq;
	}

	public String getSqwdfwxz() {
		return sqwdfwxz;
	}

	public void setSqwdfwxz(String sqwdfwxz) {
		this.sqwdfwxz = sqwdfwxz;
	}

	public String getDjwdfwxz() {
		return djwdfwxz;
	}

	public void setDjwdfwxz(String djwdfwxz) {
		this.djwdfwxz = djwdfwxz;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public long getRoleid() {
		return roleid;
	}

	public void setRoleid(long roleid) {
		this.roleid = roleid;
	}

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	public String getUseruuid() {
		return useruuid;
	}

	public void setUseruuid(String useruuid) {
		this.useruuid = useruuid;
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

	public Long getFlowid() {
		return flowid;
	}

	public void setFlowid(Long flowid) {
		this.flowid = flowid;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	/**
	 * Spelled Usncreated for the field uSNCreated, so bean-property tools see the property as
	 * usncreated.
	 */
	public String getUsncreated() {
		return uSNCreated;
	}

	public void setUsncreated(String uSNCreated) {
		this.uSNCreated = uSNCreated;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

}
