package com.welmeria.docsafe.client.systemmgr;

/**
 * The remote control panel's message area: online and offline counts (OnlineCountCallback), and the
 * panel for the confirm that sends a command to the selected rows.
 */
class RemoteControlPanelMessageCallback extends OnlineCountCallback {

	RemoteControlPanelMessageCallback(RemoteControlPanel p) {
		super(p);
	}

	RemoteControlPanel getPanel() {
		return remoteControlPanel;
	}
}
