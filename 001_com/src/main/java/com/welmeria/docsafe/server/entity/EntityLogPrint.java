/*
 * JPA entity for one print-log row in log_print: time, machine and user identifiers, printer and
 * document names, page counts, size, and share and port names. Every member is a field with a
 * direct getter and setter, and the field-level @Id means the provider maps the fields themselves.
 */
package com.welmeria.docsafe.server.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 打印日志
 */
@Entity
@Table(name = "log_print")
public class EntityLogPrint {
    /**
     * Primitive long id that the provider's AUTO strategy fills on persist; it is 0 before then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * The same mutable Date object is shared between caller and entity, because neither accessor
     * copies it.
     */
    private Date time;
    private String machineID;
    private String documentname;
    private String printername;
    private String machinename;
    private String username;
    private int status;
    /**
     * totalpages and pagesprinted are independent ints; nothing here checks that pagesprinted
     * stays within totalpages or that either value is non-negative.
     */
    private int totalpages;
    private int pagesprinted;
    /**
     * filesize is an int, so it holds at most Integer.MAX_VALUE, which is 2147483647.
     */
    private int filesize;
    private String sharename;
    private String portname;
    /**
     * windowsuser is kept apart from username, and the entity does not relate the two.
     */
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

    public String getDocumentname() {
        return documentname;
    }

    public void setDocumentname(String documentname) {
        this.documentname = documentname;
    }

    public String getPrintername() {
        return printername;
    }

    public void setPrintername(String printername) {
        this.printername = printername;
    }

    public String getMachinename() {
        return machinename;
    }

    public void setMachinename(String machinename) {
        this.machinename = machinename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalpages() {
        return totalpages;
    }

    public void setTotalpages(int totalpages) {
        this.totalpages = totalpages;
    }

    public int getPagesprinted() {
        return pagesprinted;
    }

    public void setPagesprinted(int pagesprinted) {
        this.pagesprinted = pagesprinted;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getSharename() {
        return sharename;
    }

    public void setSharename(String sharename) {
        this.sharename = sharename;
    }

    public String getPortname() {
        return portname;
    }

    public void setPortname(String portname) {
        this.portname = portname;
    }

    public String getWindowsuser() {
        return windowsuser;
    }

    public void setWindowsuser(String windowsuser) {
        this.windowsuser = windowsuser;
    }
}
