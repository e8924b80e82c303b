/*
 * JPA entity for a row in log_document, carrying the same identifying columns as the mail log plus
 * status, descr, oper and three more path and id strings. Every member is a field with
 * pass-through accessors. Because @Id is placed on a field, the provider uses field access, so the
 * persisted columns follow the field declarations rather than the getter names or their order.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_document")
public class EntityLogDocument {
    /**
     * Generated on persist under the provider's AUTO strategy; being a primitive long, it reads 0,
     * not null, until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * The stored Date reference is handed out and taken in as is, so callers share the same
     * mutable object.
     */
    private Date time;
    private String machineID;
    private String userid;
    private String ownuserid;
    private String modifyid;
    private String filepath;
    /**
     * dense, doctype, status and oper are primitive ints: a new instance holds 0 in each until a
     * setter runs, and no range is checked.
     */
    private int dense;
    private int doctype;
    private String windowsuser;
    private int status;
    private String descr;
    private int oper;
    /**
     * procpath, renamepath and docid are plain strings that stay null until set; no other field is
     * derived from them.
     */
    private String procpath;//进程路径
    private String renamepath;//重命名后的文件路径
    private String docid;//doc编号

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

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getOper() {
        return oper;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public String getRenamepath() {
        return renamepath;
    }

    public void setRenamepath(String renamepath) {
        this.renamepath = renamepath;
    }

    public String getProcpath() {
        return procpath;
    }

    public void setProcpath(String procpath) {
        this.procpath = procpath;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }
}
