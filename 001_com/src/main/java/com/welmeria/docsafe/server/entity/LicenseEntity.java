/*
 * Maps one row of sm_license, holding raw license bytes and the upload time in milliseconds.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 许可证
 */
@Entity
@Table(name = "sm_license")
public class LicenseEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	private Long id;		// 许可证ID
	/**
	 * The length attribute sizes the column for a generated schema; content longer than the column
	 * fails at the database.
	 */
	@Column(length = 16777215)
	private byte[] content;		// 许可证内容
	private Long recordtime;		// 上传时间（毫秒）

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its bytes changes this entity's
	 * content too.
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public Long getRecordtime() {
		return recordtime;
	}

	public void setRecordtime(Long recordtime) {
		this.recordtime = recordtime;
	}

}
