/*
 * Result handler for the export started by the form's export button: a non-null file name is
 * turned into a URL under resources/strategy/ and loaded in the current window, and then the
 * dialog closes.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;

class StrategyDispense$16$4$1 implements AsyncCallback<String> {
	final StrategyDispense$16$4 owner;
	private final Dialog dialog;

	StrategyDispense$16$4$1(StrategyDispense$16$4 owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onFailure(Throwable caught) {
		SC.say("生成策略文件失败！");
	}

	public void onSuccess(String result) {
		// Null is reported like a failed call, without closing the dialog.
		if (result == null) {
			SC.say("生成策略文件失败！");
			return;
		}

		Window.open(GWT.getHostPageBaseURL() + "resources/strategy/" + result,
				"_self", null);
		this.dialog.cancelClick();
	}
}
