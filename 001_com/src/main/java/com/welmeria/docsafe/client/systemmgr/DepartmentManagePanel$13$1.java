/*
 * Prepares a new user record in two steps. On success it sets the default and server-supplied
 * attributes on the record. It then asks the server whether the DSeclevel module is present and
 * hands the filled record to $13$1$1, which picks the dialog. On failure the error message is
 * shown in a warning.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

class DepartmentManagePanel$13$1 implements AsyncCallback<Map<Object, Object>> {
	
	final DepartmentManagePanel$13 outer;
	
	DepartmentManagePanel$13$1(DepartmentManagePanel$13 departmentmanagepanel$13,
			ListGridRecord listgridrecord) {
		outer = departmentmanagepanel$13;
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
		// The dialog is not opened here. The choice between the two dialog classes waits for the
		// isHasModule answer, which arrives asynchronously.
		DocSafeRemoteService.Util.getInstance().isHasModule(
				"DSeclevel",
				new DepartmentManagePanel$13$1$1(this, record));
	}
	
	public void onFailure(Throwable throwable) {
		// String.valueOf keeps a null message from reaching the warning as null.
		SC.warn(String.valueOf(throwable.getMessage()));
	}
	
	private final ListGridRecord record;
	
}
