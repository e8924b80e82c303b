/*
 * Forwards a click to the given dialog's cancel action and nothing more; the body matches
 * CancelExportClickHandler, and only the constructor's first parameter type differs.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class CancelExportDeptClickHandler implements ClickHandler {
	CancelExportDeptClickHandler(ApplyStrategyResultCallback applyStrategyResultCallback, Dialog dialog) {
		this.dialog = dialog;
	}

	final Dialog dialog;
	public void onClick(ClickEvent event) {
		dialog.cancelClick();
	}
}
