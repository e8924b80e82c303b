/*
 * Runs after setComputerInstallType succeeds. It shows a fixed message, closes the dialog and
 * reloads unBindList. The panel is reached through confirmCallback, responseCallback, saveCallback
 * and clickHandler in turn, so each of them must be set when this runs.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Dialog;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;

class ComputerManagePanel$17$1$1$1$1 extends DefaultAsyncCallback<Void> {
	final ComputerManagePanel$17$1$1$1 confirmCallback;
	private final Dialog dialog;
	ComputerManagePanel$17$1$1$1$1(
			ComputerManagePanel$17$1$1$1 confirmCallback,
			Dialog dialog) {
		super();
		this.confirmCallback = confirmCallback;
		this.dialog = dialog;
	}

	@Override
	public void onSuccess(Void result) {
		SC.say("修改成功！");
		dialog.cancelClick();
		confirmCallback.responseCallback.saveCallback.clickHandler.panel
				.unBindList.invalidateCache();
		confirmCallback.responseCallback.saveCallback.clickHandler.panel
				.unBindList
				.fetchData(confirmCallback.responseCallback.saveCallback.clickHandler.panel.unBindCriteria);
	}
}
