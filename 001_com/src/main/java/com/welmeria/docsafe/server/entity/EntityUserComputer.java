/*
 * JPA entity for table usercomputer that flattens a user-to-computer binding into one row. It
 * holds user account fields, the department, basic and detailed computer information, and the ids
 * of the data protection policy and the file outflow control policy that apply. Several user
 * fields store multiple values as comma-joined text, kept as raw Strings with no splitting or
 * joining in this class. Accessors read and write fields unchanged, and the role ids have two
 * accessor pairs over one field.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// 用户与计算机的绑定信息
@Entity
@Table(name = "usercomputer")
public class EntityUserComputer {
	/**
	 * Generated key of this row, separate from cid and userid; it is null until the provider
	 * assigns it on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long uid; // 主键

	/**
	 * This class neither splits nor joins these comma lists; each getter returns exactly the
	 * String last set.
	 */
	private String username;// 用户名，多个“,”
	private String password;// 口令，多个“,”
	private String userdesc;// 描述，多个“,”
	private String email;// 邮箱，多个“,”
	private String bindstatus;// 绑定状态，多个“,”
	private String miji;// 密级，多个“,”
	private String roleid;// 角色ID，多个“,”
	/**
	 * Unlike the user fields above, the department is a single Long, not a comma list.
	 */
	private Long deptid;// 部门ID
	private String deptcode;// 部门编码

	// 计算机基础信息
	private Long cid;// 计算机ID
	private String jxjbh;// 计算机编号（或jxjxlh）
	/**
	 * The Date passed to the setter is stored as the same reference, not copied.
	 */
	private Date zjzxzj;// 组件中心最近一次登录时间
	private String jxjm;// 计算机名
	private String ip;// IP地址
	private String bqbh;// 标签编号
	private String syr; // 使用人

	// 计算机详细信息
	private String jqlx;// 计算机类型
	private String syxs; // 使用形式
	private String xlh;// 框架序列号
	private String jqpp;// 计算机品牌
	private String czxt;// 操作系统
	private String cpu;// cpu型号
	private String nc;// 内存

	/**
	 * These ids are plain Long columns with no relationship annotations, so JPA neither joins nor
	 * cascades to the policy, flow or user records they refer to.
	 */
	private Long policyid; // 所属数据保护策略id
	private Long flowid; // 所属文件流转外发控制策略id
	private Long userid; // 用户id

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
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

	/**
	 * getRoleids/setRoleids and getRoleid/setRoleid both read and write the same roleid field, so
	 * a value set through either pair is seen by both.
	 */
	public String getRoleids() {
		return roleid;
	}

	public void setRoleids(String roleids) {
		this.roleid = roleids;
	}

	public Long getDeptid() {
		return deptid;
	}

	public void setDeptid(Long deptid) {
		this.deptid = deptid;
	}

	public Long getCid() {
		return cid;
	}

	public void setCid(Long cid) {
		this.cid = cid;
	}

	public String getJxjbh() {
		return jxjbh;
	}

	public void setJxjbh(String jxjbh) {
		this.jxjbh = jxjbh;
	}

	public Date getZjzxzj() {
		return zjzxzj;
	}

	public void setZjzxzj(Date zjzxzj) {
		this.zjzxzj = zjzxzj;
	}

	public String getJxjm() {
		return jxjm;
	}

	public void setJxjm(String jxjm) {
		this.jxjm = jxjm;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getBqbh() {
		return bqbh;
	}

	public void setBqbh(String bqbh) {
		this.bqbh = bqbh;
	}

	public String getSyr() {
		return syr;
	}

	public void setSyr(String syr) {
		this.syr = syr;
	}

	public String getJqlx() {
		return jqlx;
	}

	public void setJqlx(String jqlx) {
		this.jqlx = jqlx;
	}

	public String getSyxs() {
		return syxs;
	}

	public void setSyxs(String syxs) {
		this.syxs = syxs;
	}

	public String getXlh() {
		return xlh;
	}

	public void setXlh(String xlh) {
		this.xlh = xlh;
	}

	public String getJqpp() {
		return jqpp;
	}

	public void setJqpp(String jqpp) {
		this.jqpp = jqpp;
	}

	public String getCzxt() {
		return czxt;
	}

	public void setCzxt(String czxt) {
		this.czxt = czxt;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getNc() {
		return nc;
	}

	public void setNc(String nc) {
		this.nc = nc;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}

	public void setFlowid(Long flowid) {
		this.flowid = flowid;
	}

	public Long getFlowid() {
		return flowid;
	}

	public String getBindstatus() {
		return bindstatus;
	}

	public void setBindstatus(String bindstatus) {
		this.bindstatus = bindstatus;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	/**
	 * Returns only the username field, which may hold several comma-joined names and is null if
	 * never set.
	 */
	@Override
	public String toString() {
		return this.username;
	}

	public String getDeptcode() {
		return deptcode;
	}

	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}

}
