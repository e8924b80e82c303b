/*
 * Click handler that only forwards the click to the given dialog's cancel action, leaving form
 * values untouched and sending no request.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class CancelExportClickHandler implements ClickHandler {
	CancelExportClickHandler(ApplyStrategyCallback applyStrategyCallback, Dialog dialog) {
		this.dialog = dialog;
	}

	final Dialog dialog;
	public void onClick(ClickEvent event) {
		dialog.cancelClick();
	}
}
