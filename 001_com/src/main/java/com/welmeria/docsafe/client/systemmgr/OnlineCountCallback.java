/*
 * Shows online and not-online counts from the server's result map, each with a localized label, as
 * one right-aligned line in the remote control panel's message area.
 */
package com.welmeria.docsafe.client.systemmgr;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.welmeria.docsafe.client.I18nMsgUtil;

import java.util.Map;

class OnlineCountCallback implements AsyncCallback<Map> {
	final RemoteControlPanel remoteControlPanel;
	
	OnlineCountCallback(RemoteControlPanel p) {
		this.remoteControlPanel = p;
	}
	
	@Override
	public void onSuccess(Map result) {
		// The counts come from the keys onlinenum and notonlinenum; a key missing from the map is
		// concatenated as the text null.
		remoteControlPanel.message.setContents("<div style=\"height:100%;line-height:35px; font-size:14px\" align=\"right\">"+I18nMsgUtil.getI18nMsg().RemoteControlPanel_2()+": "+result.get("onlinenum")+"&nbsp;&nbsp; "+I18nMsgUtil.getI18nMsg().RemoteControlPanel_3()+": "+result.get("notonlinenum")+"</div>");
	}
	
	@Override
	public void onFailure(Throwable caught) {
	}
}
