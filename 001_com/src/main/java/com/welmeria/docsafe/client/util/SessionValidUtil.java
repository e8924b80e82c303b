/*
 * Asks the server whether the session is valid and runs the callback only if it is; otherwise the
 * page reloads.
 */
package com.welmeria.docsafe.client.util;

import com.smartgwt.client.util.BooleanCallback;

public class SessionValidUtil {

	public static void valid(BooleanCallback callback) {
		DocSafeRemoteService.Util.getInstance().sessionValid(
				new SessionValidCallback(callback));
	}
}
