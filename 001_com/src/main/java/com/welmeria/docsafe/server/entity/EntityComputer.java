/*
 * JPA entity mapped to table sm_computer, with one row per host or terminal. A row holds the
 * host's identity, hardware and OS details, network addresses, the key of the currently logged-in
 * user, join status, policy and flow ids, client version and registration type. It has no logic or
 * checks, so values are persisted exactly as callers set them through the getter/setter pairs. It
 * implements Serializable, so instances can be serialized as a whole.
 */
package com.welmeria.docsafe.server.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 所有主机 终端信息
 */
@Entity
@Table(name = "sm_computer")
public class EntityComputer implements Serializable{

	
	/**
	 * The id is generated with the AUTO strategy, so the persistence provider picks how. Because
	 * it is a Long, it stays null until the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;							// 主机ID
	
	
	/**
	 * These fields carry no column annotations, so each maps to a column with the same name as the
	 * field.
	 */
	private String jxjbh;						//计算机编号
	private Date zjzxzj;						//最近注册时间
	private String jxjm;						//主机名
	private String ip;							//IP
	private String mac;							//终端MAC地址
	private  String bqbh;						//标签编号
	private  String syr;						//使用人
	private  String jqlx;						//机器标识
	private  String syxs;						//使用学校
	private  String xlh;						//序列号
	private  String jqpp;						//品牌
	private  String czxt;						//操作系统
	private  String cpu;						//CPU
	private  String nc;						//内存
	
	private Long userid;						//当前登陆人 的key
	/**
	 * Status is a String, so compare it with equals against "0" or "1" rather than numerically;
	 * other strings are not rejected here.
	 */
	private String status;						//状态 0未加入主机 1已加入主机 
	
	private String bindstatus;                  
	
	/**
	 * ipmac and ipmacdisplay are independent fields, so setting one never updates the other.
	 */
	private String ipmac;
	
	private String ipmacdisplay;    //IP MAC 显示内容
	/**
	 * policyid and flowid are plain Long values, not JPA relations, so nothing here checks that
	 * the referenced rows exist.
	 */
	private Long policyid;						//策略ID
	
	private Long flowid;                        //主机流程id
	
	private String clientver;   								// 客户端版本
	private String installtype;   							// 主机注册类型 0 前台注册 1 后台注册
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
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
	public String getJxlx() {
		return jqlx;
	}
	public void setJxlx(String jxlx) {
		this.jqlx = jxlx;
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
	public String getJqlx() {
		return jqlx;
	}
	public void setJqlx(String jqlx) {
		this.jqlx = jqlx;
	}
	public Long getPolicyid() {
		return policyid;
	}
	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIpmac() {
		return ipmac;
	}
	public void setIpmac(String ipmac) {
		this.ipmac = ipmac;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public Long getFlowid() {
		return flowid;
	}
	public void setFlowid(Long flowid) {
		this.flowid = flowid;
	}
	public String getBindstatus() {
		return bindstatus;
	}
	public void setBindstatus(String bindstatus) {
		this.bindstatus = bindstatus;
	}
	public String getIpmacdisplay() {
		return ipmacdisplay;
	}
	public void setIpmacdisplay(String ipmacdisplay) {
		this.ipmacdisplay = ipmacdisplay;
	}
	public String getClientver() {
		return clientver;
	}
	public void setClientver(String clientver) {
		this.clientver = clientver;
	}
	public String getInstalltype() {
		return installtype;
	}
	public void setInstalltype(String installtype) {
		this.installtype = installtype;
	}

	
	
	

	
}
