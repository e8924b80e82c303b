/*
 * Receives a clicked department's code, name and child-inclusion flag.
 */
package com.welmeria.docsafe.client.util;

public interface DeptTreeClick {
	public void deptClickListener(String deptCode, String deptName, boolean isContainChild);
}
