/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Named values of one kind of information, and their digest. */
public class InfoEntity implements Serializable {

	public String digest;

	private final Map<String, String> coreValues = new HashMap<String, String>();

	public void addCoreValue(String key, String value) {
		coreValues.put(key, value);
	}

	public Object get(String key) {
		return coreValues.get(key);
	}
}
