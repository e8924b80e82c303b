/*
 * Menu panel as a horizontal layout whose init and setParams do nothing, so it adds no content.
 */
package com.welmeria.docsafe.client.strategy;

import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;

public class MovemedSetup extends HLayout implements IMenuPanel{

@Override
public void init() {
}

@Override
public void setParams(Object... params) {
}
}
