/*
 * Click handler that calls cancelClick on the dialog captured at construction.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class DepartmentManagePanel$17$2 implements ClickHandler {
	
	final DepartmentManagePanel$17 outer;
	
	DepartmentManagePanel$17$2(DepartmentManagePanel$17 departmentmanagepanel$17,
			Dialog dialog) {
		outer = departmentmanagepanel$17;
		dlg = dialog;
		
	}
	
	public void onClick(ClickEvent event) {
		dlg.cancelClick();
	}
	
	private final Dialog dlg;
}
