/*
 * Acts on the yes/no answer about changing the install type. A yes sends setComputerInstallType
 * with machineid and "1", and the dialog closes only when that succeeds. A no closes the dialog
 * immediately.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.Dialog;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class ComputerManagePanel$17$1$1$1 implements BooleanCallback {
	final ComputerManagePanel$17$1$1 responseCallback;
	private final int machineid;
	private final Dialog dialog;
	ComputerManagePanel$17$1$1$1(
			ComputerManagePanel$17$1$1 responseCallback, int machineid,
			Dialog dialog) {
		super();
		this.responseCallback = responseCallback;
		this.machineid = machineid;
		this.dialog = dialog;
	}

	@Override
	public void execute(Boolean value) {
		// Boolean.TRUE.equals treats a null answer like a no, so a null closes the dialog instead
		// of failing on unboxing.
		if (Boolean.TRUE.equals(value)) {// We updates the install type
			DocSafeRemoteService.Util.getInstance().setComputerInstallType(
					this.machineid, "1",
					new ComputerManagePanel$17$1$1$1$1(this, dialog));// We calls
			// the
			// web
			// service.
		} else {
			dialog.cancelClick();/** 关闭窗口 **/
		}
	}
}
