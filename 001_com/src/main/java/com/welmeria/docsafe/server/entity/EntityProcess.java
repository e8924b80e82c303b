/*
 * Describes one process rule of a policy, stored as a row of sm_process and tied to that policy by
 * policyid. Most fields are copied in and out unchanged. The document permissions are the
 * exception: they are kept as one comma-joined string and exposed as a List, with setDocperm
 * joining the list and getDocperm splitting it back. With @Id on a field, JPA maps the fields
 * directly, so the List-typed accessors do not change the column type.
 */
package com.welmeria.docsafe.server.entity;

import com.welmeria.docsafe.server.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 加密进程实体类
 */
@Entity
@Table(name="sm_process")
public class EntityProcess implements Serializable{
	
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
	//允许创建的非加密文件类型，逗号分隔
	private String insuff;
	//允许创建的加密文件类型，逗号分隔
	private String exsuff;

	//文档权限控制
	private String docperm;
	
	//允许访问的非加密文件路径，多个以逗号分隔
	private String inpath;
	//允许访问的加密文件路径，多个以逗号分隔
	private String expath;
	
	//文档加密控制开关
	private boolean enhash;
	//文档加密范围
	private String enopp;
	
	//注入控制
	private boolean antiinject;
	
	//安全子进程继承控制
	private boolean trustchild;
	
	//0：特权用户进程 1:授信进程
	private Long type;
	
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

	public boolean getEnhash() {
		return enhash;
	}

	public void setEnhash(boolean enhash) {
		this.enhash = enhash;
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

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	/**
	 * Splits the stored string on commas, so "a,b" gives [a, b]. The list from Arrays.asList has a
	 * fixed size, so callers cannot add to it or remove from it. When Utility.isNull reports the
	 * string as null, a new empty ArrayList is returned instead.
	 */
	@SuppressWarnings("rawtypes")
	public List getDocperm() {
		if(!Utility.isNull(this.docperm))
		 	return Arrays.asList(this.docperm.split(","));
		else
			return new ArrayList();
	}

	/**
	 * Joins the elements with commas for storage, appending each element's string form. An element
	 * that itself contains a comma comes back from getDocperm as several entries. When
	 * Utility.isNull reports the list as null, the field becomes the empty string.
	 */
	public void setDocperm(List docperm) {
		if(!Utility.isNull(docperm))
		{
			StringBuffer sb = new StringBuffer();
			
			for(Object pro:docperm)
			{
				sb.append(pro);
				sb.append(",");
			}
			// Each element was followed by a comma, so dropping the last character turns a,b,c,
			// into a,b,c for the list [a, b, c].
			this.docperm = sb.substring(0, sb.length()-1);
		}
		else
			this.docperm = "";
	}

}
