/*
 * Handles the reply to a username-existence check for the UserEditDialog reached through its
 * handler: a clash shows an error message, otherwise the form is saved with a
 * UserEditDialogSaveCallback.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;

class UserEditDialogExistCallback implements AsyncCallback<Boolean> {
	final UserEditDialogDeptClickHandler handler;

	UserEditDialogExistCallback(UserEditDialogDeptClickHandler handler) {
		this.handler = handler;
	}

	public void onFailure(Throwable caught) {
		SC.say("错误", "检查用户名失败：" + caught.getMessage());
	}

	@Override
	public void onSuccess(Boolean result) {
		// A taken name blocks the save only when oldName is null or differs from the entered name,
		// so an unchanged name on edit is saved.
		if (result && (handler.dialog.oldName == null || !handler.dialog.oldName.equals(handler.dialog.form.getValue("username")))) {
			SC.say("错误", handler.dialog.form.getValue("username")+ "已经存在,请重新输入！");
		} else {
			handler.dialog.form.saveData(new UserEditDialogSaveCallback(this));
		}
	}
}
