/*
 * Handles a click that marks the computer selected in unBindList with status 3 and saves it
 * through the remote service, passing the record on to a follow-up callback.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Record;
import com.smartgwt.client.util.JSOHelper;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DocSafeRemoteService;

class ComputerManagePanel$17 implements ClickHandler {
	final ComputerManagePanel panel;

	ComputerManagePanel$17(ComputerManagePanel computerManagePanel) {
		this.panel = computerManagePanel;
	}

	public void onClick(ClickEvent event) {
		final Record record = this.panel.unBindList.getSelectedRecord();
		// Without a selection there is nothing to save, so a localized prompt is shown and the
		// handler stops.
		if (record == null) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_28());
			return;
		}
		// The id is copied into cid before conversion, so a record with id 42 is sent with cid 42.
		record.setAttribute("cid", record.getAttribute("id"));
		record.setAttribute("status", 3);
		DocSafeRemoteService.Util.getInstance().saveComputer(JSOHelper.convertToMap(record.getJsObj()), "status", new ComputerManagePanel$17$1(this, record));
	}
}
