/*
 * JPA entity for table sm_strategyprintlist that holds only a generated id and a printer name,
 * with plain accessors.
 */
package com.welmeria.docsafe.server.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="sm_strategyprintlist")
public class EntityStrategyPrintList {
	/**
	 * The annotations still apply to id despite the blank line before the field.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	
	private Long id;
	
	private String printname;   //匹配的打印机名称

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPrintname() {
		return printname;
	}

	public void setPrintname(String printname) {
		this.printname = printname;
	}
	
}
