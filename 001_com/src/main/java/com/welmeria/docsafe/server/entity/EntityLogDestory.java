/*
 * JPA entity for table log_destory, with one row per document deletion. A row stores when and on
 * which machine the deletion happened, the operator's id, the document owner and last modifier,
 * the path, classification level, type, the OS user, and whether the deletion was manual or
 * automatic. It has no logic.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 文件删除日志表
 *
 */
@Entity
@Table(name = "log_destory")
public class EntityLogDestory {
	
	/**
	 * The id is a primitive long, so an unsaved instance reads 0.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	private Date time;
	private String machineID;
	
	/**
	 * Operator, owner and last modifier are separate ids because they can be three different
	 * people. Keep them apart when filling a row.
	 */
	private String userid;//日志操作人ID
	private String ownuserid;//文档属主ID，操作人可能并不是属主
	private String modifyid;//文档最后一次修改人，操作人可能并不是修改人
	private String filepath;//文档路径
	private int dense;//文档密级
	private int doctype;//文档类型
	private String windowsuser;//文档操作人
	/**
	 * Only 1 and 2 carry meaning, but a new instance holds 0, so set status before saving. Other
	 * ints are stored without complaint.
	 */
	private int status;//状态  1：手动删除	2：自动删除
	
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public String getMachineID() {
		return machineID;
	}
	public void setMachineID(String machineID) {
		this.machineID = machineID;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getOwnuserid() {
		return ownuserid;
	}
	public void setOwnuserid(String ownuserid) {
		this.ownuserid = ownuserid;
	}
	public String getModifyid() {
		return modifyid;
	}
	public void setModifyid(String modifyid) {
		this.modifyid = modifyid;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public int getDense() {
		return dense;
	}
	public void setDense(int dense) {
		this.dense = dense;
	}
	public int getDoctype() {
		return doctype;
	}
	public void setDoctype(int doctype) {
		this.doctype = doctype;
	}
	public String getWindowsuser() {
		return windowsuser;
	}
	public void setWindowsuser(String windowsuser) {
		this.windowsuser = windowsuser;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
}
