/*
 * Callback for one per-user check in a multi-user delete. The panel's removeNum counter and
 * removeMessage text are shared by all these callbacks. Each reply increments the counter, and a
 * false reply appends that user's name. When the last of records.length replies arrives, it either
 * asks for confirmation or lists the users that failed.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;

class DepartmentManagePanel$22 implements AsyncCallback<Boolean> {
	final DepartmentManagePanel panel;
	private final ListGridRecord record;
	private final ListGridRecord[] records;

	DepartmentManagePanel$22(DepartmentManagePanel panel,
			ListGridRecord record, ListGridRecord[] records) {
		this.panel = panel;
		this.record = record;
		this.records = records;
	}

	public void onFailure(Throwable caught) {
		// A failed call counts as false, so the counter still reaches records.length and the
		// failed user is reported.
		onSuccess(Boolean.FALSE);
	}

	@Override
	public void onSuccess(Boolean result) {
		panel.removeNum++;
							if (!result) {
								panel.removeMessage = panel.removeMessage
										+ record.getAttribute("username")
										+ ", ";
							}
							if (panel.removeNum == records.length) {
								// An empty message means every check passed, so the delete
								// confirmation covers all records.
								if (panel.removeMessage.length() == 0) {
									SC.confirm(I18nMsgUtil.getI18nMsg().common_remind(), I18nMsgUtil.getI18nMsg().DepartmentManagePanel_30(records.length),
											new DepartmentManagePanel$22$1(this,
													records));
								} else {
									// This drops the trailing ", " so that "ann, bob, " becomes
									// "ann, bob".
									panel.removeMessage = panel.removeMessage
											.substring(
													0,
													panel.removeMessage.length() - 2);
									SC.say(I18nMsgUtil.getI18nMsg().common_remind(), panel.removeMessage
											+ I18nMsgUtil.getI18nMsg().DepartmentManagePanel_32());
								}
							}
	}
}
