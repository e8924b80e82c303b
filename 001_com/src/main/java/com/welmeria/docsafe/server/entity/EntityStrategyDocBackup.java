/*
 * Holds a policy's document backup settings as one row of sm_strategydocbackup, linked to the
 * policy by policyid. The three settings are int codes whose meanings are listed on the fields.
 * The accessors accept any int without checking it against those codes, and a new instance starts
 * at 0 for each, a value none of the listed codes uses.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 文档备份策略
 */
@Entity
@Table(name="sm_strategydocbackup")
public class EntityStrategyDocBackup {

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;
	
	//备份保存机制 1:系统默认路径 2：本地路径 3：共享路径
	private int backopp;
	
	//策略备份频率 1:一小时 2:每天 3:每周 4:每月
	private int freq;
	
	//策略历史备份份数 1;只保存一份 2:保存三天的备份 3:保存一周 4:保存一月
	private int history;
	
	//所属策略的id，外键
	private Long policyid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getBackopp() {
		return backopp;
	}

	public void setBackopp(int backopp) {
		this.backopp = backopp;
	}

	public int getFreq() {
		return freq;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public int getHistory() {
		return history;
	}

	public void setHistory(int history) {
		this.history = history;
	}

	public Long getPolicyid() {
		return policyid;
	}

	public void setPolicyid(Long policyid) {
		this.policyid = policyid;
	}
}
