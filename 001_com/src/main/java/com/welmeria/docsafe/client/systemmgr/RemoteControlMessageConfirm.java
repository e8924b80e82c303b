/*
 * Asks for confirmation and, once the user answers yes, sends the shutdown command for every row
 * selected in the owner's panel grid. Each call reports its outcome through a
 * RemoteControlMessageResultCallback.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;
import com.welmeria.docsafe.shared.Constant;

class RemoteControlMessageConfirm implements BooleanCallback {
	final RemoteControlPanelMessageCallback owner;
	RemoteControlMessageConfirm(RemoteControlPanelMessageCallback o){
		this.owner = o;
	}
	
	@Override
	public void execute(Boolean value) {
		// A null answer or a "no" (dialog dismissed or declined) sends nothing.
		if (!Boolean.TRUE.equals(value))
			return;
		for (ListGridRecord record : owner.getPanel().userGrid.getSelection()) {
			DocSafeRemoteService.Util.getInstance().RemoteControlMessage(
					Constant.COMMAND_SHUTDOWN,
					owner.getPanel().getMachineInfo(record), new RemoteControlMessageResultCallback(this));

		}
	}

}
