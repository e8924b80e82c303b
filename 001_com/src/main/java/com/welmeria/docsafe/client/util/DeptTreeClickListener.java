/*
 * Callbacks for a chosen department (code, name) or user (id, login name).
 */
package com.welmeria.docsafe.client.util;

public interface DeptTreeClickListener {
	
	public void deptClickListener(String code, String name);
	
	public void userClickListener(long id,String loginname);

}
