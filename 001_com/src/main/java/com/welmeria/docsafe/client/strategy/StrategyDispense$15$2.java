/*
 * Click handler that dismisses the dialog it was given by calling cancelClick, closing it without
 * starting any export or validating anything.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class StrategyDispense$15$2 implements ClickHandler {
	final StrategyDispense$15 owner;
	private final Dialog dialog;

	StrategyDispense$15$2(StrategyDispense$15 owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
		this.dialog.cancelClick();
	}
}
