/*
 * Builds a static menu panel with a title bar and a link for downloading the client installer.
 * init lays out a fixed 940-pixel column under a 34-pixel title strip, with a bordered body below.
 * setParams takes no input.
 */
package com.welmeria.docsafe.client.systemmaintenance;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.HTMLFlow;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.welmeria.docsafe.client.I18nMsgUtil;
import com.welmeria.docsafe.client.systemmgr.IMenuPanel;

public class ClientDownLoadPanel extends HLayout implements IMenuPanel {
	@Override
	public void init() {
		setAlign(Alignment.CENTER);
		VLayout main = new VLayout();
		main.setWidth(940);
		main.setAlign(Alignment.CENTER);
		Label l2 = new Label();
		l2.setHeight(10);
		VLayout h1 = new VLayout();
		h1.setWidth(940);
		h1.setHeight(34);
		h1.setBackgroundImage("MainTitle_bg.gif");

		HTMLFlow f = new HTMLFlow(
				"<div style=\"height:100%;line-height:35px\"><b align=\"left\">"+I18nMsgUtil.getI18nMsg().ClientDownLoadPanel_1()+"</b></div>");
		f.setWidth(140);
		h1.addMember(f);
		VLayout h2 = new VLayout();
		h2.setWidth(939);
		h2.setHeight100();
		h2.setBorder("1px solid #c2c5c9");

		Label descLabel = new Label();
		descLabel.setContents("<br><b>"+I18nMsgUtil.getI18nMsg().ClientDownLoadPanel_2()+"</b>   <br>");
		descLabel.setLeft(200);
		Label label = new Label();
		// The href is root-relative, so it resolves against the server root and not the page's
		// base path.
		label.setContents("<a href=\"/resources/downloads/dazzle_client_setup.exe\">"
				+ I18nMsgUtil.getI18nMsg().ClientDownLoadPanel_3() + "</a>");
		label.setAlign(Alignment.CENTER);
		// Adds a 10-pixel spacer above the link.
		h2.addMember(new HTMLFlow("<div style=\"height:10px\"></div>"));
		h2.addMember(label);
		h1.setPageLeft(10);
		h2.setLeft(5);
		main.addMember(l2);
		main.addMember(h1);
		main.addMember(h2);

		// A 19-pixel empty label is added before the main column, which shifts the column right.
		Label l = new Label();
		l.setWidth(19);
		addMember(l);
		addMember(main);
	}

	@Override
	public void setParams(Object... params) {
	}

}
