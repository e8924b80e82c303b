/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.scrt;

/** Kinds of cipher. */
public class LCrptT {

	public static final int SYMMETRY = 1;
}
