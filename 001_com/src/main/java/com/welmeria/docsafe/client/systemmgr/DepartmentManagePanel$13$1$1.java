/*
 * Opens one of two user dialogs depending on the boolean returned by the module check. True opens
 * UserEditDialog and false opens UserEditDialog2. Both get the same record, the panel and the flag
 * true, then run init(false, false), show and setFocus. Failures are ignored.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.ListGridRecord;

class DepartmentManagePanel$13$1$1 implements AsyncCallback<Boolean> {
	
	final DepartmentManagePanel$13$1 outer;
	
	DepartmentManagePanel$13$1$1(
			DepartmentManagePanel$13$1 departmentmanagepanel$13$1,
			ListGridRecord listgridrecord) {
		outer = departmentmanagepanel$13$1;
		record = listgridrecord;
	}
	
	public void onSuccess(Boolean result) {
		if (result.booleanValue()) {
			UserEditDialog userEditDialog = new UserEditDialog(record,
					"user", outer.outer.panel, true);
			userEditDialog.init(false, false);
			userEditDialog.show();
			userEditDialog.setFocus();
		} else {
			UserEditDialog2 UserEditDialog2 = new UserEditDialog2(
					record, "user", outer.outer.panel, true);
			UserEditDialog2.init(false, false);
			UserEditDialog2.show();
			UserEditDialog2.setFocus();
		}
	}
	
	public void onFailure(Throwable throwable) {
	}
	
	private final ListGridRecord record;
	
}
