/*
 * JPA entity for sm_movemedpolicy. Each row holds a policyid reference, an on/off flag and three
 * integer settings, all read and written through plain accessors.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_movemedpolicy")
public class EntityMovemedPolicy {
    /**
     * The ids are Long wrappers and stay null before persist; policyid also stays null until set,
     * unlike the primitive ints, which start at 0.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    private Long policyid;
    /**
     * Primitive boolean exposed through isOpen; it is false on a new instance.
     */
    private boolean open;
    private int inperm;//进入权限
    private int outperm;//外发权限
    private int log;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPolicyid() {
        return policyid;
    }

    public void setPolicyid(Long policyid) {
        this.policyid = policyid;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getLog() {
        return log;
    }

    public void setLog(int log) {
        this.log = log;
    }

    public int getInperm() {
        return inperm;
    }

    public void setInperm(int inperm) {
        this.inperm = inperm;
    }

    public int getOutperm() {
        return outperm;
    }

    public void setOutperm(int outperm) {
        this.outperm = outperm;
    }
}
