/*
 * Runs when the role tab is selected. It sets tableIndex to 1 and reapplies the department filter
 * from the tree grid to the role grid.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;

class DepartmentManagePanel$12 implements TabSelectedHandler {
	
	DepartmentManagePanel$12(DepartmentManagePanel departmentmanagepanel) {
		panel = departmentmanagepanel;
	}
	
	public void onTabSelected(TabSelectedEvent event) {
		panel.tableIndex = 1;
		// Both branches differ only in the third argument, which is the inverse of isRoleFirst.
		// The fourth argument is the check item's current boolean value.
		if (panel.isRoleFirst)
			panel.setDeptListGridFilter(panel.roleGrid,
					panel.treeGrid, false, panel.check.getValueAsBoolean());
		else
			panel.setDeptListGridFilter(panel.roleGrid,
					panel.treeGrid, true, panel.check.getValueAsBoolean());
	}
	
	final DepartmentManagePanel panel;
}
