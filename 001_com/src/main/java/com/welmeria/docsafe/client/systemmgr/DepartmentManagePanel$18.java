/*
 * Button handler that starts a batch role change for the users selected in the user grid. With
 * nothing selected it shows only a localized prompt. Otherwise it opens a ModifyDialog with the id
 * list and the selected records.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;

class DepartmentManagePanel$18 implements ClickHandler {
	final DepartmentManagePanel panel;

	DepartmentManagePanel$18(DepartmentManagePanel panel) {
		this.panel = panel;
	}

	public void onClick(ClickEvent event) {
				final ListGridRecord[] res = panel.userGrid
						.getSelection();
				if (res == null || res.length == 0) {
					SC.say(I18nMsgUtil.getI18nMsg().DepartmentManagePanel_25());
				} else {
					StringBuilder sbu = new StringBuilder();
					for (ListGridRecord record : res) {
						// Every id is followed by a comma, so users 3 and 7 give "3,7,". The
						// trailing comma is kept in the string passed on.
						sbu.append(record.getAttribute("id") + ",");
					}
					panel.new ModifyDialog(sbu.toString(), res).show();
				}
	}
}
