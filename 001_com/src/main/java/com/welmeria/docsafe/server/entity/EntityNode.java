/*
 * JPA entity for sm_node describing a node with a name, an ordering value, a rule type, a number,
 * flags and a flowid. The fields are stored one by one, with no logic beyond the getters and
 * setters.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_node")
public class EntityNode {
    /**
     * Primitive long assigned on persist by the provider's AUTO strategy; it is 0 beforehand.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    private String name;
    /**
     * indexs and flowid are primitive longs, so a value that was never set reads as 0 rather than
     * null.
     */
    private long indexs;
    private int ruletype;
    private String number;
    private boolean chose;
    private boolean termapproval;//是否启用终端审批
    private boolean approvaldecrypt;//审批是否允许解密
    private long flowid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIndexs() {
        return indexs;
    }

    public void setIndexs(long indexs) {
        this.indexs = indexs;
    }

    public int getRuletype() {
        return ruletype;
    }

    public void setRuletype(int ruletype) {
        this.ruletype = ruletype;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean getChose() {
        return chose;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }

    public long getFlowid() {
        return flowid;
    }

    public void setFlowid(long flowid) {
        this.flowid = flowid;
    }

    public boolean getTermapproval() {
        return termapproval;
    }

    public void setTermapproval(boolean termapproval) {
        this.termapproval = termapproval;
    }

    public boolean isApprovaldecrypt() {
        return approvaldecrypt;
    }

    public void setApprovaldecrypt(boolean approvaldecrypt) {
        this.approvaldecrypt = approvaldecrypt;
    }
}
