/*
 * Only closes the held dialog; it makes no server call and does not reload unBindList.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.Dialog;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

class ComputerManagePanel$17$2 implements ClickHandler {
	final ComputerManagePanel$17 clickHandler;
	private final Dialog dialog;
	ComputerManagePanel$17$2(ComputerManagePanel$17 clickHandler,Dialog dialog) {
		super();
		this.clickHandler = clickHandler;
		this.dialog = dialog;
	}

	public void onClick(ClickEvent event) {
		dialog.cancelClick();/** 关闭窗口 **/
	}
}
