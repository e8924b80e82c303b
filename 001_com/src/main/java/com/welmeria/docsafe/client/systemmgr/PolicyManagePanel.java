/*
 * On init, builds the policy screen: a resizable policy list on the left and a scrolling
 * PolicyEditPanel filling the rest. The edit panel is wired in as the list's right layout so that
 * selections refresh it; setParams ignores its arguments.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.layout.HLayout;

public class PolicyManagePanel extends HLayout implements IMenuPanel{
	@Override
	public void init() {
		PolicyListPanel leftPanel = new PolicyListPanel();
		leftPanel.setWidth(265);
		leftPanel.setHeight100();
		leftPanel.setShowResizeBar(true);
		addMember(leftPanel);

		PolicyEditPanel rightPanel = new PolicyEditPanel();
		rightPanel.setOverflow(Overflow.AUTO);
		rightPanel.setWidth("*");
		addMember(rightPanel);
		leftPanel.setRightLayout(rightPanel);
	}

	@Override
	public void setParams(Object... args) {

    }
}
