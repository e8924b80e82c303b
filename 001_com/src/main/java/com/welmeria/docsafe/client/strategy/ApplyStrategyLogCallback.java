/*
 * Final step of applying a strategy: reports the outcome of the apply call in a dialog and, only
 * on success, writes an apply log entry for the user name it was given.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ApplyStrategyLogCallback implements AsyncCallback<Void> {
	ApplyStrategyLogCallback(ApplyStrategyResultCallback applyStrategyResultCallback, String username) {
		this.username = username;
	}

	final String username;
	public void onFailure(Throwable caught) {
		SC.warn(caught.getMessage());
	}

	public void onSuccess(Void result) {
		SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_13());
		SysLogUtil.strategyApplyLog(username);
	}
}
