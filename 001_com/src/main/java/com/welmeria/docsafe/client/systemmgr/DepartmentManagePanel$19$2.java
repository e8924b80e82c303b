/*
 * Cancel-button handler that passes the click to the dialog's cancelClick. It sends no request and
 * leaves the grids unchanged.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class DepartmentManagePanel$19$2 implements ClickHandler {
	final DepartmentManagePanel$19 outer;
	private final Dialog dialog;

	DepartmentManagePanel$19$2(DepartmentManagePanel$19 outer, Dialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
				dialog.cancelClick();
	}
}
