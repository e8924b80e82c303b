/*
 * Callback for an asynchronous apply call with no result value: a failure shows a fixed message
 * and logs nothing, while a success shows a confirmation and passes the stored username to
 * SysLogUtil.strategyApplyLog.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.SysLogUtil;

class StrategyDispense$19$1 implements AsyncCallback<Void> {
	final StrategyDispense$19 owner;
	private final String username;

	StrategyDispense$19$1(StrategyDispense$19 owner, String username) {
		this.owner = owner;
		this.username = username;
	}

	public void onFailure(Throwable caught) {
		SC.say("策略应用失败！");
	}

	public void onSuccess(Void result) {
		SC.say("策略应用成功！");
		SysLogUtil.strategyApplyLog(this.username);
	}
}
