/*
 * Describes one encryption-process rule of a policy as a row of sm_strategyencryptprocess, linked
 * by policyid. It carries string settings such as suffix lists, paths, subprocesses and window
 * classes, plus a set of boolean switches, and every accessor copies the value straight in or out.
 * Unlike the process entity, it does no list conversion, so comma-separated fields reach callers
 * as raw strings. With @Id on a field, JPA maps the fields directly, so the mix of get and is
 * accessor names does not affect the columns.
 */
package com.welmeria.docsafe.server.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 加密进程实体类
 */
@Entity
@Table(name="sm_strategyencryptprocess")
public class EntityStrategyEncryptProcess implements Serializable{

	/**
	 * Null until the provider assigns it on insert under the AUTO strategy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	//进程通用标志
	private String procclass;
	//进程描述
	private String procdesc;
	
	//进程名称
	private String name;
	//非加密文件类型，逗号分隔
	private String insuff;
	//加密文件类型，逗号分隔
	private String exsuff;
	//文档加密范围
	private String enopp;
	//注入控制
	private boolean antiinject;
	//安全子进程继承控制
	private boolean trustchild;
	/**
	 * This flag and the eight below are primitive booleans, so a new instance starts with all of
	 * them false, and none of them can represent an unset value.
	 */
	private boolean allowdrop;
	private boolean renamemode;
	private boolean netctl;
	private boolean superprocess;
	private boolean nopecheck;
	private boolean encryptclip;
	private boolean compilemode;
	private boolean startspeed;
	private boolean safecheck;
	
	//非加密路径
	private String inpath;	
	//加密路径
	private String expath;
	//子进程
	private String subprocess;	
	//特殊路径
	private String specialpath;	
	//Windows窗口类
	private String windowsclass;
	
	
	//所属策略的id，外键
	private Long policyid;
	
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProcclass()
	{
		return procclass;
	}
	
	public void setProcclass(String procclass)
	{
		this.procclass = procclass;
	}
	
	public String getProcdesc() {
		return procdesc;
	}

	public void setProcdesc(String procdesc) {
		this.procdesc = procdesc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInsuff() {
		return insuff;
	}

	public void setInsuff(String insuff) {
		this.insuff = insuff;
	}

	public String getExsuff() {
		return exsuff;
	}

	public void setExsuff(String exsuff) {
		this.exsuff = exsuff;
	}

	public String getEnopp() {
		return enopp;
	}

	public void setEnopp(String enopp) {
		this.enopp = enopp;
	}

	public boolean getAntiinject() {
		return antiinject;
	}

	public void setAntiinject(boolean antiinject) {
		this.antiinject = antiinject;
	}

	public boolean getTrustchild() {
		return trustchild;
	}

	public void setTrustchild(boolean trustchild) {
		this.trustchild = trustchild;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}

	/**
	 * Returned exactly as stored, with no splitting or path normalisation.
	 */
	public String getInpath() {
		return inpath;
	}

	public void setInpath(String inpath) {
		this.inpath = inpath;
	}

	public String getExpath() {
		return expath;
	}

	public void setExpath(String expath) {
		this.expath = expath;
	}

	
	/**
	 * Raw stored subprocess string; any splitting into separate entries is left to the caller.
	 */
	public String getSubprocess() {
		return subprocess;
	}

	public void setSubprocess(String subprocess) {
		this.subprocess = subprocess;
	}

	/**
	 * Reads the same field as isAllowdrop, so callers using either naming style see the same
	 * value.
	 */
	public boolean getAllowdrop() {
		return allowdrop;
	}

	public boolean isAllowdrop() {
		return allowdrop;
	}

	public void setAllowdrop(boolean allowdrop) {
		this.allowdrop = allowdrop;
	}

	public boolean isRenamemode() {
		return renamemode;
	}

	public void setRenamemode(boolean renamemode) {
		this.renamemode = renamemode;
	}

	/**
	 * Stored and returned unchanged, like the other path strings.
	 */
	public String getSpecialpath() {
		return specialpath;
	}

	public void setSpecialpath(String specialpath) {
		this.specialpath = specialpath;
	}

	public boolean isNetctl() {
		return netctl;
	}

	public void setNetctl(boolean netctl) {
		this.netctl = netctl;
	}

	public String getWindowsclass() {
		return windowsclass;
	}

	public void setWindowsclass(String windowsclass) {
		this.windowsclass = windowsclass;
	}

	public boolean isSuperprocess() {
		return superprocess;
	}

	public void setSuperprocess(boolean superprocess) {
		this.superprocess = superprocess;
	}

	public boolean isNopecheck() {
		return nopecheck;
	}

	public void setNopecheck(boolean nopecheck) {
		this.nopecheck = nopecheck;
	}

	public boolean isEncryptclip() {
		return encryptclip;
	}

	public void setEncryptclip(boolean encryptclip) {
		this.encryptclip = encryptclip;
	}

	public boolean isCompilemode() {
		return compilemode;
	}

	public void setCompilemode(boolean compilemode) {
		this.compilemode = compilemode;
	}

	public boolean isStartspeed() {
		return startspeed;
	}

	public void setStartspeed(boolean startspeed) {
		this.startspeed = startspeed;
	}

	public boolean isSafecheck() {
		return safecheck;
	}

	public void setSafecheck(boolean safecheck) {
		this.safecheck = safecheck;
	}
}
