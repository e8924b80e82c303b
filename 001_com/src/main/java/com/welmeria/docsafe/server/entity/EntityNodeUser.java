/*
 * JPA entity for sm_nodeuser in which each row pairs one nodeid with one userid, both primitive
 * longs that read 0 until set.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_nodeuser")
public class EntityNodeUser {
    /**
     * Generated on persist under AUTO; it is 0 on an unsaved instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;
    /**
     * Nothing in this class stops the same nodeid and userid pair from appearing in more than one
     * row.
     */
    private long nodeid;//节点id
    private long userid;//用户id

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNodeid() {
        return nodeid;
    }

    public void setNodeid(long nodeid) {
        this.nodeid = nodeid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
