/*
 * Submits the values held in detailViewer through DynamicForm.saveData; the form and its data
 * source carry out the actual save.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;

class ComputerManagePanel$13 implements ClickHandler {
	final ComputerManagePanel panel;
	private final DynamicForm detailViewer;
	
	ComputerManagePanel$13(ComputerManagePanel panel, DynamicForm detailViewer) {
		super();
		this.panel = panel;
		this.detailViewer = detailViewer;
	}

	public void onClick(ClickEvent event) {
		detailViewer.saveData();
	}
}
