/*
 * Click handler that calls cancelClick on the dialog captured at construction.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class DepartmentManagePanel$16$2 implements ClickHandler {
	
	final DepartmentManagePanel$16 outer;
	
	DepartmentManagePanel$16$2(DepartmentManagePanel$16 departmentmanagepanel$16,
			Dialog dialog) {
		outer = departmentmanagepanel$16;
		dlg = dialog;
		
	}
	
	public void onClick(ClickEvent event) {
		dlg.cancelClick();
	}
	
	private final Dialog dlg;
}
