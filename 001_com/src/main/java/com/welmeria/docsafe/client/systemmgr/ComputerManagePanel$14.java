/*
 * Loads the clicked row's details into detailViewer. The row's cid is read as a string and used as
 * the id criterion, so clicking a row with cid 7 fetches the record whose id is "7".
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

class ComputerManagePanel$14 implements RecordClickHandler {
	final ComputerManagePanel panel;
	private final DynamicForm detailViewer;

	ComputerManagePanel$14(ComputerManagePanel panel, DynamicForm detailViewer) {
		super();
		this.panel = panel;
		this.detailViewer = detailViewer;
	}

	public void onRecordClick(RecordClickEvent event) {
		Criteria criteria = new Criteria("id", event.getRecord().getAttributeAsString("cid"));
		detailViewer.fetchData(criteria);
	}
}
