/*
 * Click handler that validates the dialog form and, only when it is valid, exports a strategy map
 * through the remote service with the true flag and the form values; $17$3$1 handles the result.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class StrategyDispense$17$3 implements ClickHandler {
	final StrategyDispense$17 owner;
	private final DynamicForm form;
	private final Dialog dialog;

	StrategyDispense$17$3(StrategyDispense$17 owner, DynamicForm form, Dialog dialog) {
		this.owner = owner;
		this.form = form;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
		if (this.form.validate()) {
			// The map comes from StrategyDispense._access$19 applied to
			// StrategyDispense$17._access$1(this.owner), whereas $16$4 calls getStrategyMap and
			// passes false.
			DocSafeRemoteService.Util.getInstance().exportStrategy(
					StrategyDispense._access$19(StrategyDispense$17._access$1(this.owner)), true,
					this.form.getValues(), new StrategyDispense$17$3$1(this,
							this.dialog));
		}
	}
}
