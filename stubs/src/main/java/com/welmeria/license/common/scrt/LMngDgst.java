/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.scrt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** A SHA-256 digest, as Base64 text. */
public class LMngDgst {

	private final MessageDigest digest;

	public LMngDgst() throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance("SHA-256");
	}

	public void reset() {
		digest.reset();
	}

	public void update(byte[] bytes) {
		digest.update(bytes);
	}

	public String lmDigest() {
		return Base64.getEncoder().encodeToString(digest.digest());
	}

	public String lmDigest(byte[] bytes) {
		reset();
		update(bytes);
		return lmDigest();
	}
}
