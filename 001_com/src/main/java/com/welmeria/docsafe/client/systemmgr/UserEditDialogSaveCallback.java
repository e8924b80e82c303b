/*
 * After a UserEditDialog form save returns, logs the user change, refreshes the department panel's
 * user list and closes the dialog through okClick, reaching the dialog via the exist callback's
 * handler.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.DSCallback;
import com.smartgwt.client.data.DSRequest;
import com.smartgwt.client.data.DSResponse;
import com.welmeria.docsafe.client.util.SysLogUtil;

class UserEditDialogSaveCallback implements DSCallback {
   final UserEditDialogExistCallback existCallback;

   UserEditDialogSaveCallback(UserEditDialogExistCallback existCallback) {
      this.existCallback = existCallback;
   }

   @Override
   public void execute(DSResponse response, Object data, DSRequest request) {
      // The form's username must be non-null here because toString is called on it.
      SysLogUtil.userManageLog(existCallback.handler.dialog.isNewRecord, existCallback.handler.dialog.oldName,
            existCallback.handler.dialog.form.getValue("username").toString());
      existCallback.handler.dialog.departmentManagePanel.refreshUserList();
      existCallback.handler.dialog.okClick();
   }
}
