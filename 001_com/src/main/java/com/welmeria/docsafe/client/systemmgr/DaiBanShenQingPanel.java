/*
 * A menu panel whose init and setParams are both empty, so it shows no content and ignores
 * parameters.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.layout.HLayout;

public class DaiBanShenQingPanel extends HLayout implements IMenuPanel {

    @Override
    public void init() {
    }

	@Override
	public void setParams(Object... params) {
	}
}
