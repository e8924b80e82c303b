/*
 * JPA entity for table log_authorizea, with one row per successful authorization-file upload. A
 * row holds the upload time and machine, the authorization file id, document metadata, the
 * uploading OS user and an upload flag. It also holds a docperm_ group of permission limits and
 * the document's id, size and modification time. Fields are plain values without checks; the only
 * non-trivial part is the mixed boxed/primitive accessors for the validity times.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 授权文件上传成功记录表
 */
@Entity
@Table(name = "log_authorizea")
public class EntityLogAuthorizea{
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private long id;
	/**
	 * time and machineID are nullable and are not filled in automatically here.
	 */
	private Date time;
	private String machineID;
	
	private String authid;//授权文件id
	private String ownuserid;//文档属主ID
	private String modifyid;//文档最后一次修改人
	private String filepath;//文档路径
	private int dense;//文档密级
	private int doctype;//文档类型
	private String windowsuser;//文档上传用户
	/**
	 * The getter is named isIsupload, so the bean property is isupload.
	 */
	private boolean isupload;//是否上传
	private String docperm_perm;//文档操作权限
	/**
	 * The open and print limits are primitive ints and read 0 on a new instance.
	 */
	private int docperm_opencount;//文档允许阅读次数
	private int docperm_printcount;//文档允许打印次数
	private int docperm_printcopies;//文档允许打印份数
	/**
	 * Validity is held twice: as nullable Dates and, below, as primitive longs defaulting to 0.
	 * Nothing keeps the two pairs in step.
	 */
	private Date docperm_validdateb;
	private Date docperm_validdatee;
	
	private long docperm_validtimeb;
	private long docperm_validtimee;
	private int docperm_dense;
	
	private String docid;
	/**
	 * filesize is a long here, while EntityLogApplyFiles uses int. Copying from that class widens
	 * safely, but copying back needs a cast that can truncate.
	 */
	private long filesize;
	private Date modifytime;
	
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
	
	
	public String getAuthid() {
		return authid;
	}
	public void setAuthid(String authid) {
		this.authid = authid;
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
	public boolean isIsupload() {
		return isupload;
	}
	public void setIsupload(boolean isupload) {
		this.isupload = isupload;
	}
	
	public String getDocperm_perm() {
		return docperm_perm;
	}
	public void setDocperm_perm(String docperm_perm) {
		this.docperm_perm = docperm_perm;
	}
	public int getDocperm_opencount() {
		return docperm_opencount;
	}
	public void setDocperm_opencount(int docperm_opencount) {
		this.docperm_opencount = docperm_opencount;
	}
	public int getDocperm_printcount() {
		return docperm_printcount;
	}
	public void setDocperm_printcount(int docperm_printcount) {
		this.docperm_printcount = docperm_printcount;
	}
	public int getDocperm_printcopies() {
		return docperm_printcopies;
	}
	public void setDocperm_printcopies(int docperm_printcopies) {
		this.docperm_printcopies = docperm_printcopies;
	}
	public Date getDocperm_validdateb() {
		return docperm_validdateb;
	}
	public void setDocperm_validdateb(Date docperm_validdateb) {
		this.docperm_validdateb = docperm_validdateb;
	}
	public Date getDocperm_validdatee() {
		return docperm_validdatee;
	}
	public void setDocperm_validdatee(Date docperm_validdatee) {
		this.docperm_validdatee = docperm_validdatee;
	}
	/**
	 * The primitive field is autoboxed, so this getter never returns null, even for a new instance
	 * (it gives 0).
	 */
	public Long getDocperm_validtimeb() {
		return docperm_validtimeb;
	}
	/**
	 * This Long overload unboxes its argument, so passing null throws NullPointerException. It
	 * exists beside the long overload below, and Java picks by argument type: a Long variable
	 * selects this one, a long value the other.
	 */
	public void setDocperm_validtimeb(Long docperm_validtimeb) {
		this.docperm_validtimeb = docperm_validtimeb;
	}
	public Long getDocperm_validtimee() {
		return docperm_validtimee;
	}
	public void setDocperm_validtimee(Long docperm_validtimee) {
		this.docperm_validtimee = docperm_validtimee;
	}
	public int getDocperm_dense() {
		return docperm_dense;
	}
	public void setDocperm_dense(int docperm_dense) {
		this.docperm_dense = docperm_dense;
	}
	/**
	 * This primitive overload writes the same field as setDocperm_validtimeb(Long). Because
	 * mapping uses field access, either setter yields the same persisted column.
	 */
	public void setDocperm_validtimeb(long docperm_validtimeb) {
		this.docperm_validtimeb = docperm_validtimeb;
	}
	public void setDocperm_validtimee(long docperm_validtimee) {
		this.docperm_validtimee = docperm_validtimee;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public Date getModifytime() {
		return modifytime;
	}
	public void setModifytime(Date modifytime) {
		this.modifytime = modifytime;
	}
	
	
}
