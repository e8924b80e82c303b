/*
 * Reloads the panel's user and role grids for a department. Both grids are filtered by criteria
 * built from the deptid and deptcode entries of the result map.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;

import java.util.Map;

class DepartmentManagePanel$10 extends DefaultAsyncCallback<Map> {
	
	DepartmentManagePanel$10(DepartmentManagePanel departmentmanagepanel) {
		super();
		panel = departmentmanagepanel;
	}
	
	public void onSuccess(Map map) {
		// toString is called on both map values, so a result without deptid or deptcode throws
		// here before any grid is touched.
		Criteria defaultCriteria = panel.leftPanelCriteria(
				map.get("deptid").toString(),
				map.get("deptcode")
						.toString());
		// The caches are dropped first so that the following fetches query the data source with
		// the new criteria instead of reusing cached rows.
		panel.userGrid.invalidateCache();
		panel.roleGrid.invalidateCache();
		panel.userGrid.fetchData(defaultCriteria);
		panel.roleGrid.fetchData(defaultCriteria);
	}
	
	final DepartmentManagePanel panel;
}
