/*
 * Handles the generated strategy file name: a null name or a failed call shows the same failure
 * message, otherwise the browser loads the file from the strategy resources folder and the dialog
 * is cancelled.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;

class ExportStrategyCallback implements AsyncCallback<String> {
	ExportStrategyCallback(ExportStrategyClickHandler exportStrategyClickHandler, Dialog dialog) {
		this.dialog = dialog;
	}

	final Dialog dialog;
	public void onFailure(Throwable caught) {
		SC.say("生成策略文件失败！");
	}

	public void onSuccess(String result) {
		if (result == null) {
			SC.say("生成策略文件失败！");
		} else {
    		Window.open(GWT.getHostPageBaseURL()+"resources/strategy/"+ result, "_self", null);
    		dialog.cancelClick();
		}
	}
}
