/*
 * Runs after a successful bind call. It reloads unBindList, removes the record passed as sr from
 * userTreeGrid, calls leftPanelCheck(true) and shows a fixed message. It then logs the binding
 * using the computer record's jxjm attribute.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.AdvancedCriteria;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.OperatorId;
import com.smartgwt.client.util.SC;
import com.welmeria.docsafe.client.util.DefaultAsyncCallback;
import com.welmeria.docsafe.client.util.SysLogUtil;

class ComputerManagePanel$11$1 extends DefaultAsyncCallback<Void> {
	final ComputerManagePanel$11 handler;
	private final Record sr;
	private final Record computerRecord;
	ComputerManagePanel$11$1(ComputerManagePanel$11 handler,Record sr,
			Record computerRecord) {
		super();
		this.handler = handler;
		this.sr = sr;
		this.computerRecord = computerRecord;
	}

	@Override
	public void onSuccess(Void result) {
		// Unlike the sibling callbacks, which reuse panel.unBindCriteria, this builds its own
		// criteria that match only rows whose userid is null.
		Criteria c = new AdvancedCriteria("userid", OperatorId.IS_NULL);
		// Invalidating first drops the cached rows, so the fetch below reloads from the data
		// source.
		handler.panel.unBindList.invalidateCache();
		handler.panel.unBindList.fetchData(c);
		handler.panel.userTreeGrid.removeData(sr);
		handler.panel.leftPanelCheck(true);
		handler.panel.userTreeGrid.removeData(sr);
		SC.say("成功绑定");
		/** 电脑绑定**/
		SysLogUtil.bindComputerLog(1, sr.getAttribute("name"), computerRecord.getAttribute("jxjm"));
	}
}
