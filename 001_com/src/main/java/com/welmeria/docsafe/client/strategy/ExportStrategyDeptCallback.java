/*
 * Same result handling as ExportStrategyCallback, except that a failure whose message contains the
 * text DateTimeValidator sets as its error is shown as is.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;

class ExportStrategyDeptCallback implements AsyncCallback<String> {
	ExportStrategyDeptCallback(ExportStrategyDeptClickHandler exportStrategyDeptClickHandler, Dialog dialog) {
		this.dialog = dialog;
	}

	final Dialog dialog;
	public void onFailure(Throwable caught) {
		// The null check comes first because getMessage may return null; any other failure,
		// including one with a null message, falls back to the generic message.
		if(caught.getMessage() != null && caught.getMessage().contains("格式错误")){
			SC.say(caught.getMessage());
		}else{
			SC.say("生成策略文件失败！");
		}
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
