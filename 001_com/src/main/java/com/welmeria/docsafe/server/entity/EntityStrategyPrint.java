/*
 * JPA entity for table sm_strategyprint, holding one print policy. The policy says whether
 * encrypted documents may be printed and whether printing is logged, and it sets an optional
 * watermark and its text. It records the user id, department code and type flag the policy belongs
 * to. The class only stores values through plain getters and setters.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategyprint")
public class EntityStrategyPrint {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	
	private Long id;
	
	/**
	 * Primitive int, so a new instance reads 0 rather than null until it is set.
	 */
	private int ctltype;				//控制类型  0非控制加密文件  1控制加密文件
	
	/**
	 * The three flags are primitive booleans, so each is false on a new instance, and their
	 * getters use the is- prefix that JavaBean rules give to boolean properties.
	 */
	private boolean allowPrint;         //加密文档打印   0不允许  1允许
	private boolean auditPrint;			//记录打印日志   0不记录  1记录
	
	private boolean shadow;        //开启水印     
	private String shadowtext;			//水印内容
	
	private Long userid;				//用户id
	private String deptcode;			//部门code
	/**
	 * Unlike the boolean flags, this is a boxed Long and can be null.
	 */
	private Long type;					//应用 0 不应用  1应用
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public boolean isAllowPrint() {
		return allowPrint;
	}
	public void setAllowPrint(boolean allowPrint) {
		this.allowPrint = allowPrint;
	}
	public boolean isAuditPrint() {
		return auditPrint;
	}
	public void setAuditPrint(boolean auditPrint) {
		this.auditPrint = auditPrint;
	}
	public Long getUserid() {
		return userid;
	}
	public void setUserid(Long userid) {
		this.userid = userid;
	}
	public String getDeptcode() {
		return deptcode;
	}
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}
	public Long getType() {
		return type;
	}
	public void setType(Long type) {
		this.type = type;
	}
	public int getCtltype() {
		return ctltype;
	}
	public void setCtltype(int ctltype) {
		this.ctltype = ctltype;
	}
	public boolean isShadow() {
		return shadow;
	}
	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
	public String getShadowtext() {
		return shadowtext;
	}
	public void setShadowtext(String shadowtext) {
		this.shadowtext = shadowtext;
	}
	
}
