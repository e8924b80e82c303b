/*
 * Edits one row of the iplimit data source through DataSourceEditDialog: the constructor keeps the
 * old begin and end addresses, showField builds two required address fields, and okClick logs old
 * and new values, refreshes the grid, then lets the base class finish.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.util.DataSourceEditDialog;
import com.welmeria.docsafe.client.util.RegExpValidatorUtil;
import com.welmeria.docsafe.client.util.SysLogUtil;

/**
 * Adds (record null) or modifies one IP range of the "iplimit" data source, logs it and reloads the
 * grid.
 */
public class IPLimitEditDialog extends DataSourceEditDialog {
	private ListGrid ipLimitGrid;
	/**
	 * Filled only when editing, so the log can show what changed; for a new range both stay null.
	 */
	private String oldBeginip;
	private String oldEndip;

	public IPLimitEditDialog(ListGridRecord record, ListGrid ipLimitGrid) {
		super(record, "iplimit", false);
		this.ipLimitGrid = ipLimitGrid;
		if (record != null) {
			oldBeginip = record.getAttributeAsString("beginip");
			oldEndip = record.getAttributeAsString("endip");
		}
		setTitle(I18nMsgUtil.getI18nMsg().IPLimitEditDialog_1());
		setHeight(150);
	}

	@Override
	protected void showField() {
		// okClick reads the form values back by these same names, beginip and endip.
		TextItem beginip = new TextItem("beginip", I18nMsgUtil.getI18nMsg().IPLimitManagerPanel_2());
		beginip.setRequired(true);
		// Each field gets its own validator, since RegExpValidatorUtil builds a new one on every
		// call.
		beginip.setValidators(RegExpValidatorUtil.getIPValidator());
		TextItem endip = new TextItem("endip", I18nMsgUtil.getI18nMsg().IPLimitManagerPanel_3());
		endip.setRequired(true);
		endip.setValidators(RegExpValidatorUtil.getIPValidator());
		form.setFields(beginip, endip);
		super.showField();
	}

	/**
	 * Runs after the save has come back.
	 */
	@Override
	public void okClick() {
		SysLogUtil.ipLimitManage(record == null ? 1 : 2, oldBeginip, oldEndip, form.getValueAsString("beginip"),
				form.getValueAsString("endip"));
		// Dropping the cached rows makes fetchData ask the server again instead of reusing them.
		ipLimitGrid.invalidateCache();
		ipLimitGrid.fetchData();
		super.okClick();
	}
}
