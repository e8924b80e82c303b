/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.scrt;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NullCipher;

/**
 * Ciphers of the licence records. Without a key, what is written stays as it is (a NullCipher),
 * and every decryption is refused.
 */
public class LCphW {

	public Cipher getCipher(int type, int mode) throws GeneralSecurityException {
		if (mode != Cipher.ENCRYPT_MODE) {
			throw new GeneralSecurityException("no licence key");
		}
		return new NullCipher();
	}

	public OutputStream getCipherOutputStream(int mode, OutputStream out) throws GeneralSecurityException {
		return new CipherOutputStream(out, getCipher(LCrptT.SYMMETRY, mode));
	}

	public CipherInputStream getCipherInputStream(int mode, InputStream in) throws GeneralSecurityException {
		return new CipherInputStream(in, getCipher(LCrptT.SYMMETRY, mode));
	}
}
