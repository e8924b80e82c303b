/*
 * Result callback for a batch role update. On success it reports to the user, hides the dialog,
 * calls leftPanelCheck(false), logs the change with the role's display text, writes the chosen
 * role id into each selected record, and redraws the user grid.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.SysLogUtil;

class DepartmentManagePanel$22$1$1 implements AsyncCallback<Void> {
	final DepartmentManagePanel$22$1 outer;
	private final Dialog dialog;
	private final ListGridRecord[] res;
	private final SelectItem select;

	DepartmentManagePanel$22$1$1(DepartmentManagePanel$22$1 outer,
			Dialog dialog, ListGridRecord[] res, SelectItem select) {
		this.outer = outer;
		this.dialog = dialog;
		this.res = res;
		this.select = select;
	}

	/**
	 * On failure it shows only a message. The dialog stays open, and the records keep their old
	 * role.
	 */
	public void onFailure(Throwable caught) {
		SC.say("批量设置角色失败");
	}

	@Override
	public void onSuccess(Void result) {
							SC.say("批量设置角色成功");
							dialog.hide();
							outer.outer.panel.leftPanelCheck(false);
							SysLogUtil.userManageRoleLog(res, select
									.getDisplayValue());
							for (ListGridRecord record : res) {
								record.setAttribute("roleid", select.getValue()
										.toString());
							}
							outer.outer.panel.userGrid.redraw();
	}
}
