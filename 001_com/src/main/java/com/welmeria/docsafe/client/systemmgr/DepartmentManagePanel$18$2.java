/*
 * Cancel-button handler that only forwards the click to the dialog's cancelClick. It sends no
 * request and changes no records.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class DepartmentManagePanel$18$2 implements ClickHandler {
	final DepartmentManagePanel$18 outer;
	private final Dialog dialog;

	DepartmentManagePanel$18$2(DepartmentManagePanel$18 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
				dialog.cancelClick();

	}
}
