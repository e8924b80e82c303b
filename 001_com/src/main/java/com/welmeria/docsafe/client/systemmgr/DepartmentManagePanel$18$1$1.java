/*
 * Completes a batch role change for several user records. On success it shows a message, hides the
 * dialog, calls leftPanelCheck(false) and logs the change with the select item's display value. It
 * then writes the item's value as a string into each record's roleid and redraws the grid.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.SysLogUtil;

class DepartmentManagePanel$18$1$1 implements AsyncCallback<Void> {
	
	final DepartmentManagePanel$18$1 outer;
	
	DepartmentManagePanel$18$1$1(
			DepartmentManagePanel$18$1 departmentmanagepanel$18$1,
			Dialog dialog, ListGridRecord alistgridrecord[],
			SelectItem selectitem) {
		outer = departmentmanagepanel$18$1;
		dlg = dialog;
		records = alistgridrecord;
		item = selectitem;
	}
	
	public void onFailure(Throwable throwable) {
		// On failure only a message is shown, while the dialog, the records and the grid stay as
		// they were.
		SC.say("批量设置角色失败");
	}
	
	public void onSuccess(Void result) {
		SC.say("批量设置角色成功");
		dlg.hide();
		outer.outer.panel.leftPanelCheck(false);
		SysLogUtil.userManageRoleLog(records,
				item.getDisplayValue());
		ListGridRecord selected[] = records;
		int count = selected.length;
		for (int i = 0; i < count; i++) {
			ListGridRecord listgridrecord = selected[i];
			// The same select value is applied to every record. For example, a value of 2 sets
			// roleid to "2" on all selected rows before the single redraw.
			listgridrecord.setAttribute("roleid", item.getValue().toString());
		}
		
		outer.outer.panel.userGrid.redraw();
	}
	
	private final Dialog dlg;
	
	private final ListGridRecord records[];
	
	private final SelectItem item;
	
}
