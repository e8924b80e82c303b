/*
 * JPA entity for table sm_subprocess, in which each row records a process string, a hash, a match
 * name and a processid. By its own comment, processid points at a row of the process table. The
 * class holds values only and does no matching itself.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_subprocess")
public class EntitySubProcess {
	/**
	 * The key is generated under the AUTO strategy; leave it null on new rows.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;            //id
	
	private String proc;        //进程
	
	private String hash;		//hash
	
	private String matchname;	//匹配名称
	
	/**
	 * Raw Long, not mapped as a JPA relationship, so the link is kept only by value.
	 */
	private Long processid;		//进程表id
	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProc() {
		return proc;
	}

	public void setProc(String proc) {
		this.proc = proc;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMatchname() {
		return matchname;
	}

	public void setMatchname(String matchname) {
		this.matchname = matchname;
	}

	public Long getProcessid() {
		return processid;
	}

	public void setProcessid(Long processid) {
		this.processid = processid;
	}
	
	
}
