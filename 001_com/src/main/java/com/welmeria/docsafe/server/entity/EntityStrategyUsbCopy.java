/*
 * JPA entity for table sm_strategyusbcopy that holds three USB-copy switches keyed by policyid.
 * The switches are primitive booleans, so all three are false on a new instance until set, and
 * their getters use the is- prefix.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "sm_strategyusbcopy")
public class EntityStrategyUsbCopy {
	/**
	 * Generated on insert under the AUTO strategy; the separate policyid field carries the link to
	 * the policy.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;
	
	/**
	 * Plain Long with no JPA relationship mapping, so this class does not check that a matching
	 * policy exists.
	 */
	private Long policyid;	// 策略id
	private boolean usbcopyencrypt;   //可拷贝加密空间至U盘
	private boolean usbcopydecrypt;  //关闭软件后，可还原加密文件的密文
	/**
	 * Set independently of the two switches above; no code here ties their values together.
	 */
	private boolean usbcopyhardencrypt;	//是否开启U盘加密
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
	public boolean isUsbcopyencrypt() {
		return usbcopyencrypt;
	}
	public void setUsbcopyencrypt(boolean usbcopyencrypt) {
		this.usbcopyencrypt = usbcopyencrypt;
	}
	public boolean isUsbcopydecrypt() {
		return usbcopydecrypt;
	}
	public void setUsbcopydecrypt(boolean usbcopydecrypt) {
		this.usbcopydecrypt = usbcopydecrypt;
	}
	public boolean isUsbcopyhardencrypt() {
		return usbcopyhardencrypt;
	}
	public void setUsbcopyhardencrypt(boolean usbcopyhardencrypt) {
		this.usbcopyhardencrypt = usbcopyhardencrypt;
	}
	
}
