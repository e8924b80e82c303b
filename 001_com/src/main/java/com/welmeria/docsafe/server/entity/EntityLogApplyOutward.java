/*
 * JPA entity for table log_apply_outward, holding the usage limits applied to documents sent
 * outward under an application. The limits cover print count, read-only mode, allowed opens and
 * minutes, window watermark, validity date range, usage time limit and key type.
 * EntityLogApplyOutwardOdmauth rows refer back to this row's id through outwardid.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_outward")
public class EntityLogApplyOutward{
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private long applyid;
	
	/**
	 * Counts and limits are primitive ints, so a new instance holds 0 for each until set.
	 */
	private int print;//文档打印次数
	/**
	 * onlyread is an int, not a boolean, so callers must compare it against specific values.
	 */
	private int onlyread;//文档只读权限
	private int usecount;//文档允许阅读次数
	private int useminute;//文档允许阅读时长（分钟）
	private boolean displayperm;//文档显示窗口水印权限
	/**
	 * Both validity Dates may be null, and their order is not checked.
	 */
	private Date validdateb;//文档有效日期（开始时间）
	private Date validdatee;//文档有效日期（结束时间）
	private int internettime;//文档使用时限
	private int keytype;//密钥类型

	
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
	public int getPrint() {
		return print;
	}
	public void setPrint(int print) {
		this.print = print;
	}
	public int getOnlyread() {
		return onlyread;
	}
	public void setOnlyread(int onlyread) {
		this.onlyread = onlyread;
	}
	public int getUsecount() {
		return usecount;
	}
	public void setUsecount(int usecount) {
		this.usecount = usecount;
	}
	public int getUseminute() {
		return useminute;
	}
	public void setUseminute(int useminute) {
		this.useminute = useminute;
	}
	public boolean isDisplayperm() {
		return displayperm;
	}
	public void setDisplayperm(boolean displayperm) {
		this.displayperm = displayperm;
	}
	public Date getValiddateb() {
		return validdateb;
	}
	public void setValiddateb(Date validdateb) {
		this.validdateb = validdateb;
	}
	public Date getValiddatee() {
		return validdatee;
	}
	public void setValiddatee(Date validdatee) {
		this.validdatee = validdatee;
	}
	public int getInternettime() {
		return internettime;
	}
	public void setInternettime(int internettime) {
		this.internettime = internettime;
	}
	public int getKeytype() {
		return keytype;
	}
	public void setKeytype(int keytype) {
		this.keytype = keytype;
	}

	
}
