/*
 * Click handler for the dialog's export button. It validates the form and, only if validation
 * passes, asks the remote service to export the strategy map together with the form values;
 * $16$4$1 handles the result.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class StrategyDispense$16$4 implements ClickHandler {
	final StrategyDispense$16 owner;
	private final DynamicForm form;
	private final Dialog dialog;

	StrategyDispense$16$4(StrategyDispense$16 owner, DynamicForm form, Dialog dialog) {
		this.owner = owner;
		this.form = form;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
		// Invalid input makes no remote call.
		if (this.form.validate()) {
			// this.owner.owner reaches the StrategyDispense instance behind the grid; the false
			// flag here differs from the true flag passed by $17$3's export.
			DocSafeRemoteService.Util.getInstance().exportStrategy(
					this.owner.owner.getStrategyMap(), false,
					this.form.getValues(), new StrategyDispense$16$4$1(this,
							this.dialog));
		}
	}
}
