/*
 * Stand-in (not the original framework): record helpers.
 */
package com.belvenix.util;

import com.belvenix.js.JSTranslater;

import java.util.Map;

public class DataTools {

	/** Puts the entries of source into dest and answers dest. */
	public static Map mapMerge(Map source, Map dest) {
		dest.putAll(source);
		return dest;
	}

	/** A readable form of a value for the log. */
	public static String prettyPrint(Object value) {
		return JSTranslater.instance().enablePrettyPrinting(true).toJS(value);
	}
}
