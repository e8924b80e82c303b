/*
 * Handles the server's answer to the session check. A true result goes on to the caller's
 * callback. A false result or a failed call shows a message, and dismissing it reloads the page,
 * so the callback never runs.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;

class SessionValidCallback implements AsyncCallback<Boolean> {

	private final BooleanCallback callback;

	SessionValidCallback(BooleanCallback callback) {
		this.callback = callback;
	}

	
	public void onFailure(Throwable caught) {
		SC.say(I18nMsgUtil.getI18nMsg().SessionValidUtil_1(), new ReloadOnFailureConfirm(this));
	}

	
	public void onSuccess(Boolean result) {
		if (result) {
			// The caller's callback is only ever given true.
			callback.execute(result);
		}
		else {
			SC.say(I18nMsgUtil.getI18nMsg().SessionValidUtil_2(), new ReloadOnInvalidConfirm(this));
		}
	}
}
