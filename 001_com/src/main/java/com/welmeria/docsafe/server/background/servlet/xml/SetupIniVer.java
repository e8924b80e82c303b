/*
 * Returns a fixed empty version element for any machine; init and reset do nothing.
 */
package com.welmeria.docsafe.server.background.servlet.xml;

public class SetupIniVer {

	private static void init() {
	}

	public static String getXml(String machineId) {
		return "<t_s_ver></t_s_ver>";
	}
	
	public static void reset() {
		init();
	}
}
