/*
 * Limits the panel's tab set according to rows returned by the server. A row whose first cell is
 * "2_1_1" leaves only the user tab, and a row whose first cell is "2_1_3" leaves only the role
 * tab.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.tab.Tab;

class DepartmentManagePanel$13 implements AsyncCallback<String[][]> {
	
	DepartmentManagePanel$13(DepartmentManagePanel departmentmanagepanel,
			Tab tab, Tab tab1) {
			
		this.panel = departmentmanagepanel;
		userTab = tab;
		roleTab = tab1;
	}
	
	public void onSuccess(String[][] result) {
		String rows[][] = result;
		int count = result.length;
		// Each matching row calls setTabs again. With rows "2_1_1" then "2_1_3", only the role tab
		// remains. If no row matches, the tab set is left as it was.
		for (int i = 0; i < count; i++) {
			String row[] = rows[i];
			if ("2_1_1".equals(row[0]))
				panel.tabSet.setTabs(new Tab[] { userTab });
			else if ("2_1_3".equals(row[0]))
				panel.tabSet.setTabs(new Tab[] { roleTab });
		}
		
	}
	
	public void onFailure(Throwable throwable) {
	}
	
	private final Tab userTab;
	private final Tab roleTab;
	
	final DepartmentManagePanel panel;
	
}
