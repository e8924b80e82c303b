package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ApplyStrategyCallback implements AsyncCallback<Void> {
	ApplyStrategyCallback(StrategyDispense strategyDispense) {
		this.strategyDispense = strategyDispense;
		this.messageValue = strategyDispense.messageItem.getValue();
		this.containDept = strategyDispense.containDeptItem.getValueAsBoolean();
	}

	final StrategyDispense strategyDispense;
	final Object messageValue;
	final Boolean containDept;
	/**
	 * A failed apply is shown to the user and written to the client log.
	 */
	public void onFailure(Throwable caught) {
		GWT.log(caught.getMessage(), caught);
		SC.warn(caught.getMessage());
	}

	public void onSuccess(Void result) {
		SC.say(I18nMsgUtil.getI18nMsg().StrategyDispense_13());
		// Item values are taken when the request is made, so later edits do not reach the log.
		SysLogUtil.strategyApplyLog(messageValue == null ? "" : messageValue.toString(), strategyDispense.type,
				containDept.booleanValue());
	}
}
