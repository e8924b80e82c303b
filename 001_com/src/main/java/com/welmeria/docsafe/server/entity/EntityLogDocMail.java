/*
 * JPA entity that maps one row of the log_documail table: a generated numeric id, a timestamp, and
 * string and integer fields, each set and read through a plain getter/setter pair with no
 * validation or conversion. Because @Id sits on a field, the provider reads and writes the fields
 * directly, so the accessors serve only application code.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_documail")
public class EntityLogDocMail {
    /**
     * Primitive long, so an unsaved instance reports id 0; under AUTO the provider picks the
     * generation strategy and fills the value on persist.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * The getter and setter pass the same mutable Date reference through, so changing the returned
     * object changes this entity's state.
     */
    private Date time;
    private String machineID;
    private String userid;
    private String ownuserid;
    private String modifyid;
    private String filepath;
    /**
     * dense, doctype and mode are integer codes stored exactly as given; as primitives they hold 0
     * on a new instance, and no range is checked.
     */
    private int dense;
    private int doctype;
    private String windowsuser;
    private int mode;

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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
