/*
 * Middle step of the role-change audit chain started by SysLogUtil.userManageRoleLog. It turns the
 * old role record into a name, requests the new role record by the edited "roleid", and passes
 * both on to NewRoleCallback.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Map;

class OldRoleCallback implements AsyncCallback<Map> {
	final EditCompleteHandler handler;
	private final EditCompleteEvent event;

	OldRoleCallback(EditCompleteHandler handler, EditCompleteEvent event) {
		this.handler = handler;
		this.event = event;
	}

	public void onFailure(Throwable caught) {
	}

	@Override
	public void onSuccess(Map result) {
		// A null result means there is no old role record, so a fixed localized message replaces
		// the name.
		String oldRoleName = result == null ? I18nMsgUtil.getI18nMsg()
				.SysLogUtil_6() : result.get("rolename").toString();
		// The new "roleid" must be present and numeric, or NullPointerException or
		// NumberFormatException stops the chain here.
		DocSafeRemoteService.Util.getInstance().getRecordByID(
				"com.welmeria.docsafe.server.entity.EntityRole",
				Long.valueOf(event.getNewValues().get("roleid").toString()),
				new NewRoleCallback(this, event, oldRoleName));
	}
}
