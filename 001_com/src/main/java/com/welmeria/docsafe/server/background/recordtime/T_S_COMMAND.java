/*
 * Holds a command record as string fields and writes it out as a t_s_command XML element.
 * insertIntoDB collects the fields into a local map keyed by field name, passing each through
 * DocsafeUtility.space2Null and parsing c_time as a Long.
 */
package com.welmeria.docsafe.server.background.recordtime;

import com.welmeria.docsafe.server.background.PersistenceObject;
import com.welmeria.docsafe.server.util.DocsafeUtility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class T_S_COMMAND extends PersistenceObject implements Serializable {
	private static  Logger log = Logger.getLogger(T_S_COMMAND.class); 	
	
	private String c_time;
	private String c_commandid;
	private String c_module;
	private String c_desc;
	private String c_status;
	
	public String getC_time() {
		return c_time;
	}
	public void setC_time(String c_time) {
		this.c_time = c_time;
	}
	public String getC_commandid() {
		return c_commandid;
	}
	public void setC_commandid(String c_commandid) {
		this.c_commandid = c_commandid;
	}
	public String getC_module() {
		return c_module;
	}
	public void setC_module(String c_module) {
		this.c_module = c_module;
	}
	public String getC_desc() {
		return c_desc;
	}
	public void setC_desc(String c_desc) {
		this.c_desc = c_desc;
	}
	public String getC_status() {
		return c_status;
	}
	public void setC_status(String c_status) {
		this.c_status = c_status;
	}
	
	@Override
	public void insertIntoDB(String machineID) {
		Map T_R_COMMAND=new HashMap();
		// c_time must be numeric text; otherwise new Long throws NumberFormatException before the
		// rest of the map is filled.
		T_R_COMMAND.put("c_time",new Long(DocsafeUtility.space2Null(c_time)) );
		T_R_COMMAND.put("c_commandid", DocsafeUtility.space2Null(c_commandid));
		T_R_COMMAND.put("c_module", DocsafeUtility.space2Null(c_module));
		T_R_COMMAND.put("c_desc", DocsafeUtility.space2Null(c_desc));
		T_R_COMMAND.put("c_status", DocsafeUtility.space2Null(c_status));
	}
	
	/**
	 * Each field becomes one tab-indented child element, in the fixed order time, command id,
	 * module, description, status. Values are appended as they are, so a null field appears as the
	 * text null, and any < or & inside a value is copied unchanged.
	 */
	public String toXml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<t_s_command>\n");
		sb.append("\t<c_time>").append(c_time).append("</c_time>\n");
		sb.append("\t<c_commandid>").append(c_commandid).append("</c_commandid>\n");
		sb.append("\t<c_module>").append(c_module).append("</c_module>\n");
		sb.append("\t<c_desc>").append(c_desc).append("</c_desc>\n");
		sb.append("\t<c_status>").append(c_status).append("</c_status>\n");
		sb.append("</t_s_command>");
		return new String(sb);
	}
}
