/*
 * Takes a "userid;username" result, applies the strategy map for that id and the form's selected
 * group, and hands the name to ApplyStrategyLogCallback for logging.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

import java.util.Map;

class ApplyStrategyResultCallback implements AsyncCallback<String> {
	ApplyStrategyResultCallback(StrategyDispense strategyDispense, Map strategyMap) {
		this.strategyDispense = strategyDispense;
		this.strategyMap = strategyMap;
	}

	final StrategyDispense strategyDispense;
	final Map strategyMap;
	public void onFailure(Throwable caught) {
		SC.warn(caught.getMessage());
	}

	public void onSuccess(String result) {
		// Needs at least one ';': "7;admin" gives id "7" and name "admin"; any text after a second
		// ';' is ignored.
		String userid = result.split(";")[0];
		String username = result.split(";")[1];
		DocSafeRemoteService.Util.getInstance().applyStrategy(userid, strategyMap,
                strategyDispense.groupForm.getValueAsString("group"),new ApplyStrategyLogCallback(ApplyStrategyResultCallback.this,username));
	}
}
