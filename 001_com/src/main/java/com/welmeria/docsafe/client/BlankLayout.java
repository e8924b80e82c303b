/*
 * A menu panel that shows an 810 by 513 box with a welcome background and a label, centered over a
 * page background image.
 */
package com.welmeria.docsafe.client;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.HLayout;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;

class BlankLayout extends HLayout implements IMenuPanel {

	/**
	 * This and setParams do nothing, so the panel keeps no state from the menu.
	 */
	public void init() {
		
	}
	
	@Override
	public void setParams(Object... params) {
		
	}
	
	/**
	 * menuID is not used. The panel only shows a centered placeholder label over the welcome
	 * image.
	 */
	public BlankLayout(String menuID){
		setLayoutTopMargin(2);
		setBackgroundImage("welcomeBg.gif");
		
		HLayout welcome = new HLayout();
		welcome.setBackgroundImage("welcome.jpg");
		welcome.setWidth(810);
		welcome.setHeight(513);
		welcome.setAlign(Alignment.CENTER);
		Label label = new Label("正在建设中......");
		welcome.addMember(label);
		
		addMember(welcome);
		// Centers the fixed-width welcome box within this layout.
		setAlign(Alignment.CENTER);
	}
}
