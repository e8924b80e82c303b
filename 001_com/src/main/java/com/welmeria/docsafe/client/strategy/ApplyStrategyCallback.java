package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ApplyStrategyCallback implements AsyncCallback<Void> {
	ApplyStrategyCallback(StrategyDispense strategyDispense) {
		this.strategyDispense = strategyDispense;
	}

	final StrategyDispense strategyDispense;
	/**
	 * A failed apply produces no message and no log entry.
	 */
	public void onFailure(Throwable caught) {
	}

	public void onSuccess(Void result) {
		SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_13());
		// Item values are read when the reply arrives, so edits made in between end up in the log.
		SysLogUtil.strategyApplyLog(strategyDispense.messageItem.getValue().toString(), strategyDispense.type,
				strategyDispense.containDeptItem.getValueAsBoolean().booleanValue());
	}
}
