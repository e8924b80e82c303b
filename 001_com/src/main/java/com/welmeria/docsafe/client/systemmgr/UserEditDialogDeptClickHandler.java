/*
 * Opens a MultiDeptSelectDialog on click, seeded with the owning UserEditDialog's currentDeptList
 * and the form's current deptid value read as a string.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class UserEditDialogDeptClickHandler implements ClickHandler{
	final UserEditDialog dialog;

	UserEditDialogDeptClickHandler(UserEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(ClickEvent event) {
		MultiDeptSelectDialog dialog =new MultiDeptSelectDialog(this.dialog.currentDeptList,this.dialog.form.getValueAsString("deptid"));
		dialog.show();
	}
}
