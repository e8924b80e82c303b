/*
 * Fills the form's offlinevertype field from a map returned by an asynchronous call, converting
 * the Integer entry to a string; a failure only shows a warning with the cause's message.
 */
package com.welmeria.docsafe.client.strategy;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;

import java.util.Map;

class StrategyDispense$20$3 implements AsyncCallback<Map<Object, Object>> {
	final StrategyDispense$20 owner;
	private final DynamicForm form;

	StrategyDispense$20$3(StrategyDispense$20 owner, DynamicForm form) {
		this.owner = owner;
		this.form = form;
	}

	public void onFailure(Throwable caught) {
		SC.warn(caught.getMessage());
	}

	public void onSuccess(Map<Object, Object> result) {
		// A missing entry is concatenated as the text null rather than left empty.
		this.form.setValue("offlinevertype", "" + (Integer) result.get("offlinevertype"));
	}
}
