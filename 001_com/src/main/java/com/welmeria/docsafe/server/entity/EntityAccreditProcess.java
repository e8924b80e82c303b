/*
 * JPA entity for the sm_accreditprocess table, one row per process a client reported, with the
 * reporting time, machine, executable details and review flag. It is a plain bean whose fields map
 * to columns by default naming, with an id generated on insert.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 客户端上报的授权进程
 */
@Entity
@Table(name = "sm_accreditprocess")
public class EntityAccreditProcess {

	/**
	 * AUTO lets the persistence provider pick the id strategy; id stays null on a new object until
	 * the provider assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	private Date time;		// 上报时间
	private String machineID;		// 计算机编号
	private String name;		// 进程名
	private String path;		// 进程路径
	/**
	 * Boxed, so an unknown size is stored as null rather than 0.
	 */
	private Long filesize;		// 文件大小
	private String fileversion;		// 文件版本
	private String hash;		// 文件hash
	/**
	 * audit and status are strings, so comparisons must use the text form, such as "1", not the
	 * number 1.
	 */
	private String audit;		// 审核：0未审核，1已审核
	private String status;		// 进程权限

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getFilesize() {
		return filesize;
	}

	public void setFilesize(Long filesize) {
		this.filesize = filesize;
	}

	public String getFileversion() {
		return fileversion;
	}

	public void setFileversion(String fileversion) {
		this.fileversion = fileversion;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getAudit() {
		return audit;
	}

	public void setAudit(String audit) {
		this.audit = audit;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
