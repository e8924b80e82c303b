/*
 * JPA entity for table log_apply_files, describing one document attached to an application record.
 * A row stores the document's owner, last modifier, path, classification level, type, encrypted
 * hash, document id, size and modification time. The parent application is identified only by
 * applyid; there are no relations or logic.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_apply_files")
public class EntityLogApplyFiles{
	/**
	 * The id is a primitive long, so an unsaved instance reads 0 rather than null.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	/**
	 * applyid is a plain value link; 0 means it was never set.
	 */
	private long applyid;
	private String ownuserid;//文档属主ID
	private String modifyid;//文档最后一次修改人
	
	private String filepath;//文档路径
	private int dense;//文档密级
	private int doctype;//文档类型
	private String hash;//加密后文档的散列值
	
	private String docid;
	/**
	 * filesize is an int, so it cannot hold sizes above Integer.MAX_VALUE (2147483647 bytes).
	 * EntityLogAuthorizea uses long for the same value, so copying from there needs a cast that
	 * can truncate.
	 */
	private int filesize;
	private Date modifytime;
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
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public int getFilesize() {
		return filesize;
	}
	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
	public Date getModifytime() {
		return modifytime;
	}
	public void setModifytime(Date modifytime) {
		this.modifytime = modifytime;
	}
	
	
	
}
