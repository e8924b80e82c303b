/*
 * Shows a static welcome screen: a background image behind one centred image of fixed size. init
 * and setParams do nothing, so the panel keeps no state.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.layout.HLayout;

/**
 * 系统管理-欢迎界面
 */
public class WelcomeManagePanel extends HLayout implements IMenuPanel {

	public WelcomeManagePanel() {
		super();
		this.setBackgroundImage("welcomeBg.gif");
		String content = "<table width=\"100%\"><tr>" +
				"<td style=\"text-align:center\"><img src=\"images/welcome.jpg\" height=\"513\" width=\"810\"/></td></tr></table>";
		HTMLFlow h = new HTMLFlow(content);
		h.setWidth100();
		this.addMember(h);
	}

	public void init() {
	}

	public void setParams(Object... args) {
	}
	

}
