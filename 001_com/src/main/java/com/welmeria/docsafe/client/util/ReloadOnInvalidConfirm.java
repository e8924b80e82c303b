/*
 * Reloads the whole page once the message saying the session is invalid is dismissed, whatever
 * value it passes in.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.Window;
import com.smartgwt.client.util.BooleanCallback;

class ReloadOnInvalidConfirm implements BooleanCallback {

	final SessionValidCallback owner;

	ReloadOnInvalidConfirm(SessionValidCallback owner) {
		this.owner = owner;
	}

	
	public void execute(Boolean value) {
		Window.Location.reload();
	}
}
