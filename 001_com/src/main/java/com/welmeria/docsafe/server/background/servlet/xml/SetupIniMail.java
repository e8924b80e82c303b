/*
 * Returns a fixed communication-settings XML with empty elements for any machineId; init and reset
 * do nothing.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

public class SetupIniMail {

	private static void init() {
	}

	public static String getXml(String machineId) {
		return "<t_es_communicate>" +
			"	<secretoption></secretoption>" +
			"	<sendwhites>	</sendwhites>" +
			"	<receivewhites>	</receivewhites>" +
			"</t_es_communicate>";
	}
	
	public static void reset() {
		init();
	}
	
}
