/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.scrt;

/** Settings of the record's text. */
public class LScrsCfg {

	public String DefaultEncoding = "UTF-8";
}
