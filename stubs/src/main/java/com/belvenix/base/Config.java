/*
 * Stand-in (not the original framework): the settings of the data framework. A setting is what
 * the servlets put here when they start (webRoot, the web app's folder), else the system property
 * of that name.
 */
package com.belvenix.base;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Config {

	private static final Config global = new Config();

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public static Config getGlobal() {
		return global;
	}

	/** Sets a setting; a null value leaves it unset. */
	public void put(String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}

	public String getString(String key) {
		String value = values.get(key);
		return value != null ? value : System.getProperty(key);
	}

	/** The setting as a file path in the platform's form. */
	public String getPath(String key) {
		String value = getString(key);
		return value == null ? null : new File(value).getPath();
	}
}
