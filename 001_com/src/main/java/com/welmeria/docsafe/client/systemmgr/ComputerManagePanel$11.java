/*
 * Opens a WindowsUserManagerDialog for the computer selected in panel.userGrid. Exactly one row
 * must be selected: an empty selection or a multiple selection shows a localized message instead.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.welmeria.docsafe.client.I18nMsgUtil;

class ComputerManagePanel$11 implements ClickHandler {
	final ComputerManagePanel panel;
	ComputerManagePanel$11(ComputerManagePanel panel) {
		super();
		this.panel = panel;
	}

	public void onClick(ClickEvent event) {

		if (this.panel.userGrid.getSelection().length == 0) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_13());
		} else if (this.panel.userGrid.getSelection().length > 1) {
			SC.say(I18nMsgUtil.getI18nMsg().ComputerManagePanel_20());
		} else {
			ListGridRecord[] selection;
			int length = (selection = this.panel.userGrid.getSelection()).length;
			// The else branch guarantees a one-element selection, so this loop runs once and opens
			// one dialog keyed by that row's cid.
			for (int i = 0; i < length; i++) {
				ListGridRecord r = selection[i];
				new	WindowsUserManagerDialog(r.getAttributeAsString("cid"))
						.show();
			}
		}
	}
}
