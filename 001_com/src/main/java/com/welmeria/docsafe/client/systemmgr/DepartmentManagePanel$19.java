/*
 * Button handler that opens the user upload dialog for the department selected in the tree grid,
 * passing that node's id and code attributes. With no department selected it shows only a
 * localized prompt and opens nothing.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;

class DepartmentManagePanel$19 implements ClickHandler {
	final DepartmentManagePanel panel;

	DepartmentManagePanel$19(DepartmentManagePanel panel) {
		this.panel = panel;
	}

	public void onClick(ClickEvent event) {
				ListGridRecord ltd = panel.treeGrid
						.getSelectedRecord();
				if (ltd == null) {
					SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_2());
				} else {
					String departid = ltd.getAttribute("id");
					String deptcode = ltd.getAttribute("code");
					panel.new UploadUserDialog(departid, deptcode).show();
				}
	}
}
