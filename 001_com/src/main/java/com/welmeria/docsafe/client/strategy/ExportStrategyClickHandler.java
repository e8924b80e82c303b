/*
 * Starts a strategy export: once the form validates, it sends the dispense screen's strategy map,
 * the flag false and the form values, with ExportStrategyCallback handling the file result.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class ExportStrategyClickHandler implements ClickHandler {

	ExportStrategyClickHandler(ApplyStrategyCallback applyStrategyCallback, DynamicForm form, Dialog dialog) {
		this.outer = applyStrategyCallback;
		this.form = form;
		this.dialog = dialog;
	}

	final ApplyStrategyCallback outer;
	final DynamicForm form;
	final Dialog dialog;
	public void onClick(ClickEvent event) {
		// An invalid form sends nothing and leaves the dialog open for correction.
		if(form.validate()){
            DocSafeRemoteService.Util.getInstance().exportStrategy(outer.strategyDispense.getStrategyMap(), false, form.getValues(), new ExportStrategyCallback(this, dialog));
        }
	}
}
