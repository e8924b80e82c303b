/*
 * JPA entity for a row in log_remoteback. It has a smaller set of fields than the document mail
 * log (no userid, doctype or mode), each exposed through a pass-through getter and setter under
 * field access.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "log_remoteback")
public class EntityLogRemoteback {
    /**
     * Primitive long that the provider assigns on persist under AUTO; it reads 0 on an unsaved
     * instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * The Date reference is stored and returned without copying, so outside changes to that object
     * show up here.
     */
    private Date time;
    private String machineID;
    private String ownuserid;
    private String modifyid;
    private String filepath;
    /**
     * Primitive int, 0 until set; no range is enforced.
     */
    private int dense;
    private String windowsuser;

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

    public String getWindowsuser() {
        return windowsuser;
    }

    public void setWindowsuser(String windowsuser) {
        this.windowsuser = windowsuser;
    }
}
