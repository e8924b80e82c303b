/*
 * Holds, as one row of the sm_policyver table, one version string per kind of policy: main, seal,
 * department, authorization, mail, approval, encryption process and multiuser. Each field has a
 * plain getter and setter with no checks, so any string, null included, is stored as given.
 * Because @Id sits on a field, JPA reads and writes the fields directly rather than going through
 * the accessors.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 该类用于存放各个策略中的配置版本
 */
@Entity
@Table(name="sm_policyver")
public class EntityPolicyVer {

	/**
	 * The persistence provider assigns the key on insert under the AUTO strategy, so it stays null
	 * on a new instance until that instance is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	private Long id;
	
	//当前主策略的版本
	private String mainVer;
	//当前印章策略的版本
	private String verVer;
	//当前部门策略的版本
	private String depVer;
	//当前授权策略的版本
	private String authorizeaVer;
	//当前邮件策略的版本
	private String mailVer;
	//当前审批策略的版本
	private String approvalVer;
	//当前加密进程策略的版本
	private String processVer;
	
	/**
	 * Version string of the multiuser policy, kept like the other versions with no format check.
	 */
	private String multiuserVer; 
	
	public String getMultiuserVer() {
		return multiuserVer;
	}

	public void setMultiuserVer(String multiuserVer) {
		this.multiuserVer = multiuserVer;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMainVer() {
		return mainVer;
	}

	public void setMainVer(String mainVer) {
		this.mainVer = mainVer;
	}

	public String getVerVer() {
		return verVer;
	}

	public void setVerVer(String verVer) {
		this.verVer = verVer;
	}

	public String getDepVer() {
		return depVer;
	}

	public void setDepVer(String depVer) {
		this.depVer = depVer;
	}

	public String getAuthorizeaVer() {
		return authorizeaVer;
	}

	public void setAuthorizeaVer(String authorizeaVer) {
		this.authorizeaVer = authorizeaVer;
	}

	public String getMailVer() {
		return mailVer;
	}

	public void setMailVer(String mailVer) {
		this.mailVer = mailVer;
	}

	public String getApprovalVer() {
		return approvalVer;
	}

	public void setApprovalVer(String approvalVer) {
		this.approvalVer = approvalVer;
	}

	public String getProcessVer() {
		return processVer;
	}

	public void setProcessVer(String processVer) {
		this.processVer = processVer;
	}
}
