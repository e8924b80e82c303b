/*
 * Starts an export like ExportStrategyClickHandler but passes true as the second argument and uses
 * ExportStrategyDeptCallback, so server format errors are shown verbatim.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class ExportStrategyDeptClickHandler implements ClickHandler {

	ExportStrategyDeptClickHandler(ApplyStrategyResultCallback applyStrategyResultCallback, DynamicForm form,
			Dialog dialog) {
		this.outer = applyStrategyResultCallback;
		this.form = form;
		this.dialog = dialog;
	}

	final ApplyStrategyResultCallback outer;
	final DynamicForm form;
	final Dialog dialog;
	public void onClick(ClickEvent event) {
		if(form.validate()){
            // The strategy map is fetched from the dispense screen on every click, so it reflects
            // the screen's state when the button is pressed.
            DocSafeRemoteService.Util.getInstance().exportStrategy(outer.strategyDispense.getStrategyMap(), true, form.getValues(), 
            		new ExportStrategyDeptCallback(this, dialog));
        }
	}
}
