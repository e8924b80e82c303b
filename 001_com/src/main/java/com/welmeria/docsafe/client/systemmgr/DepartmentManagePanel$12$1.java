/*
 * On success, fills a record with a fixed password value, roleid 6, the two level values, and the
 * userkey and useruuid from the result map. It then opens UserEditDialog on that record, calls
 * init(false, false), shows the dialog and focuses it.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Map;

class DepartmentManagePanel$12$1 implements AsyncCallback<Map<Object, Object>> {
	
	final DepartmentManagePanel$12 outer;
	
	DepartmentManagePanel$12$1(DepartmentManagePanel$12 departmentmanagepanel$12,
			ListGridRecord listgridrecord) {
		outer = departmentmanagepanel$12;
		record = listgridrecord;
	}
	
	public void onSuccess(Map<Object, Object> result) {
		record.setAttribute("password", "QWIxMjM0NTY=");
		record.setAttribute("roleid", 6);
		record.setAttribute("miji", result.get("newusersecretlevel"));
		record.setAttribute("share", result.get("newdeptusersecretlevel"));
		record.setAttribute("userkey", result.get("userkey"));
		record.setAttribute("useruuid", result.get("useruuid"));
		record.setAttribute("applyresultmessageVer", "1");
		record.setAttribute("approvalmessageVer", "1");
		UserEditDialog userEditDialog = new UserEditDialog(record,
				"user", outer.panel, true);
		userEditDialog.init(false, false);
		userEditDialog.show();
		userEditDialog.setFocus();
	}
	
	/**
	 * Failures are ignored, so no dialog opens and no message is shown.
	 */
	public void onFailure(Throwable throwable) {
	}
	
	private final ListGridRecord record;
	
}
