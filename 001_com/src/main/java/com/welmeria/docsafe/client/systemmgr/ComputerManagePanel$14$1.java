/*
 * Runs after a successful bind call. It reloads unBindList with panel.unBindCriteria, drops the
 * record passed as sr from userTreeGrid, runs leftPanelCheck(true), shows a fixed message and
 * calls refreshMessage. It then logs the binding with the computer's cid.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$14$1 extends DefaultAsyncCallback<Void> {
	final ComputerManagePanel$14 handler;
	private final Record sr;
	private final Record computerRecord;
	
	ComputerManagePanel$14$1(ComputerManagePanel$14 handler,Record sr,
			Record computerRecord) {
		super();
		this.handler = handler;
		this.sr = sr;
		this.computerRecord = computerRecord;
	}

	@Override
	public void onSuccess(Void result) {
		
		// Clearing the cache before the fetch forces a reload, so the list reflects the save.
		handler.panel.unBindList.invalidateCache();
		handler.panel.unBindList.fetchData(handler.panel.unBindCriteria);
		handler.panel.userTreeGrid.removeData(sr);
		handler.panel.leftPanelCheck(true);
		handler.panel.userTreeGrid.removeData(sr);
		SC.say("成功绑定");
		handler.panel.refreshMessage();
		/** 电脑绑定**/
		SysLogUtil.bindComputerLog(1, sr.getAttribute("name"), computerRecord.getAttribute("cid"));
	}
}
