/*
 * Reloads the whole page once the message about a failed session check is dismissed, whatever
 * value the message passes in.
 */
package com.welmeria.docsafe.client.util;

import com.google.gwt.user.client.Window;
import com.smartgwt.client.util.BooleanCallback;

class ReloadOnFailureConfirm implements BooleanCallback {

	final SessionValidCallback owner;

	ReloadOnFailureConfirm(SessionValidCallback owner) {
		this.owner = owner;
	}

	
	public void execute(Boolean value) {
		Window.Location.reload();
	}
}
