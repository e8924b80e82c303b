/*
 * JPA entity for sm_movemedcomputer that links a movemedid string to a numeric userid, one pair
 * per row.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

//个人移动介质qy表
@Entity
@Table(name = "sm_movemedcomputer")
public class EntityMovemedComputer {
    /**
     * Wrapper Long, so the id stays null until the provider assigns it on persist, which tells
     * unsaved rows apart from saved ones.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;
    private String movemedid;
    private Long userid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMovemedid() {
        return movemedid;
    }

    public void setMovemedid(String movemedid) {
        this.movemedid = movemedid;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }
}
