/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.entities;

/** Whether a licence was issued. */
public class VerifyResult {

	public boolean issued;
}
