/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.util;

import java.security.GeneralSecurityException;

/** Reads a licence string: refused, as there is no key. */
public class Revert {

	public static String revert(String licence) throws GeneralSecurityException {
		throw new GeneralSecurityException("no licence key");
	}
}
