/*
 * Final step of the role-change audit chain: it receives the new role's record map and writes one
 * user-management entry. The entry combines the edited row's "username", the old role name handed
 * over by OldRoleCallback, and the new role's "rolename".
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Map;
import com.welmeria.docsafe.shared.Constant;

class NewRoleCallback implements AsyncCallback<Map> {
	final OldRoleCallback parent;
	private final EditCompleteEvent event;
	private final String oldRoleName;

	NewRoleCallback(OldRoleCallback oldRoleCallback,
			EditCompleteEvent event, String oldRoleName) {
		parent = oldRoleCallback;
		this.event = event;
		this.oldRoleName = oldRoleName;
	}

	public void onFailure(Throwable caught) {
	}

	@Override
	public void onSuccess(Map result) {
		// If result is null or has no "rolename", this line throws NullPointerException and no
		// entry is written.
		String newRoleName = result.get("rolename").toString();
		SysLogUtil.log(1, Constant.LOGTYPE_USER_MANAGE,
				I18nMsgUtil.getI18nMsg().SysLogUtil_7()
						+ event.getOldRecord().getAttribute("username")
						+ I18nMsgUtil.getI18nMsg().SysLogUtil_8(oldRoleName,
								newRoleName));
	}
}
