/*
 * Fills a grid record with fixed defaults and values from the server result map, then opens a user
 * edit dialog on that record. The map supplies newusersecretlevel, newdeptusersecretlevel, userkey
 * and useruuid, and the remaining attributes are constants. On failure the error message is shown
 * in a warning and no dialog opens.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Map;

class DepartmentManagePanel$10$1 implements AsyncCallback<Map<Object, Object>> {
	
	final DepartmentManagePanel$10 outer;
	
	DepartmentManagePanel$10$1(DepartmentManagePanel$10 departmentmanagepanel$10, ListGridRecord listgridrecord) {
		outer = departmentmanagepanel$10;
		record = listgridrecord;
	}
	
	/**
	 * Every attribute is set before the dialog is constructed, so the dialog receives a record
	 * that already holds them.
	 */
	public void onSuccess(Map<Object, Object> result) {
		record.setAttribute("password", "QWIxMjM0NTY=");
		record.setAttribute("roleid", 6.0);
		record.setAttribute("miji", result.get("newusersecretlevel"));
		record.setAttribute("share", result.get("newdeptusersecretlevel"));
		record.setAttribute("swdmjkz", true);
		record.setAttribute("swdqqkz", true);
		record.setAttribute("djwdfwxz", 1);
		record.setAttribute("sqwdfwxz", 1);
		record.setAttribute("userkey", result.get("userkey"));
		record.setAttribute("useruuid", result.get("useruuid"));
		record.setAttribute("applyresultmessageVer", "1");
		record.setAttribute("approvalmessageVer", "1");
		UserEditDialog userEditDialog = new UserEditDialog(record,
				"user", outer.panel, true);
		userEditDialog.show();
		userEditDialog.setFocus();
	}
	
	public void onFailure(Throwable throwable) {
		// String.valueOf turns a null message into the text "null", so the warning always gets a
		// string.
		SC.warn(String.valueOf(throwable.getMessage()));
	}
	
	private final ListGridRecord record;
	
}
