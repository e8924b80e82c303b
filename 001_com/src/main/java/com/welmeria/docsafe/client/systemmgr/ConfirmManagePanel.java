/*
 * A menu panel that, on every init, clears its contents and adds a new computer IP/MAC
 * confirmation panel that fills the remaining width.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.layout.HLayout;

public class ConfirmManagePanel extends HLayout implements IMenuPanel {

    @Override
    public void init() {

        // Removing the old members first keeps repeated init calls from stacking several panels.
        this.removeMembers(getMembers());
        ConfirmComputerEditPanel computerEditPanel = new ConfirmComputerEditPanel();
        computerEditPanel.setWidth("*");
        addMember(computerEditPanel);
    }

	@Override
	public void setParams(Object... params) {
	}
}
