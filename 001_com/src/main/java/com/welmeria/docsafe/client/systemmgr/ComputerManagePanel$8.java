/*
 * Adjusts a submitted filter so that a date condition covers the whole chosen day, then asks the
 * panel to refresh.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitEvent;
import com.smartgwt.client.widgets.grid.events.FilterEditorSubmitHandler;
import com.welmeria.docsafe.client.util.ListGridUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

class ComputerManagePanel$8 implements FilterEditorSubmitHandler {
	final ComputerManagePanel panel;

	ComputerManagePanel$8(ComputerManagePanel computerManagePanel) {
		this.panel = computerManagePanel;
	}

	public void onFilterEditorSubmit(FilterEditorSubmitEvent event) {
		List<Map> criteriaList = (List) event.getCriteria();
		Map timeMap = ListGridUtil.getTimeCriteria(criteriaList);
		// When getTimeCriteria yields null, the date step is skipped and only the refresh runs.
		if (timeMap != null) {
			// The Date is changed in place through the map entry: 00:00:00.000 plus 86400000 ms
			// minus 1 becomes 23:59:59.999 of the same day.
			Date date = (Date) timeMap.get("value");
			// move the date filter to the last millisecond of that day
			date.setTime((date.getTime() + 86400000L) - 1);
		}
		this.panel.refreshMessage();
	}
}
