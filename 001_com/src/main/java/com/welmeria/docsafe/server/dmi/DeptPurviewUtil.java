/*
 * Helpers for department-based access checks on request criteria. checkDept appends a rule that
 * keeps only rows whose department code starts with the current user's department code. hasDept
 * checks, at any nesting depth, whether a criteria list already filters on code.
 */
package com.welmeria.docsafe.server.dmi;

import com.belvenix.datasource.DSRequest;
import com.welmeria.docsafe.server.entity.EntityUser;
import com.welmeria.docsafe.server.util.DepartmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeptPurviewUtil {

	/**
	 * 
	 * @param dsRequest
	 *            -- 查询条件
	 */
	public static void checkDept(DSRequest dsRequest) {
		// Adds the criteria list first if the request has none, so the added rule is always part
		// of the request.
		List<Map> criteriaList = (List<Map>) dsRequest.getCriteria().get("criteria");
		if (criteriaList == null) {
			criteriaList = new ArrayList<Map>();
			dsRequest.getCriteria().put("criteria", criteriaList);
		}

		Map deptMap = new HashMap();
		deptMap.put("fieldName", "code");
		deptMap.put("operator", "startsWith");

		// The session must hold an EntityUser under "user"; without one this throws and the fetch
		// does not run.
		long deptid = ((EntityUser) (dsRequest.getHttpServletRequest()
				.getSession().getAttribute("user"))).getDeptid();

		String code = DepartmentUtil.getDeptCodeByID(deptid);
		
		// With code "01", any existing filters are combined with the rule code startsWith "01",
		// which matches "01" and "0102".
		deptMap.put("value", code);

		criteriaList.add(deptMap);

	}
	
	/**
	 * A map with its own "criteria" list is a nested group and is searched recursively. Other maps
	 * are single rules, and maps with no fieldName are skipped. For
	 * [{criteria:[{fieldName:"code"}]}] it returns true.
	 */
	public static boolean hasDept(List<Map> criteriaList){
		for (Map criteriaMap : criteriaList) {
			if(criteriaMap.get("criteria") == null){
				if(criteriaMap.get("fieldName") == null){
					continue;
				}
				if (criteriaMap.get("fieldName").equals("code")) {
					return true;
				}		
			}else{
				boolean has = hasDept((List<Map>) criteriaMap.get("criteria"));
				if(has){
					return has;
				}
			}
		}
		
		return false;
	}
}
