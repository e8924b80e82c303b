/*
 * Click handler for the batch role dialog's confirm button. It checks that a role is chosen, then
 * sends one batch RPC with the comma-joined user ids and the role value, and hands the dialog, the
 * selected records and the select item to a result callback.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class DepartmentManagePanel$18$1 implements ClickHandler {
	final DepartmentManagePanel$18 outer;
	private final SelectItem select;
	private final StringBuilder sbu;
	private final Dialog dialog;
	private final ListGridRecord[] res;

	DepartmentManagePanel$18$1(DepartmentManagePanel$18 outer,
			SelectItem select, StringBuilder sbu, Dialog dialog,
			ListGridRecord[] res) {
		this.outer = outer;
		this.select = select;
		this.sbu = sbu;
		this.dialog = dialog;
		this.res = res;
	}

	public void onClick(ClickEvent event) {
					// A null or empty role only shows a prompt. No request is sent and the dialog
					// stays open, so the user can pick a role and click again.
					if (select.getValue() == null
							|| "".equals(select.getValue())) {
						SC.say("请选择角色");
					} else {
						DocSafeRemoteService.Util
								.getInstance()
								.updateUserRoleBatch(
										sbu.toString(),
										select.getValue().toString(),
										new DepartmentManagePanel$18$1$1(this, dialog,
												res, select));
					}
				}
}
