/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.clientEnd;

import com.welmeria.license.common.entities.VerifyResult;

/** A verification's result with the licence it read. */
public class VerifyResultWarp {

	private VerifyResult vr;

	private Object lic;

	public VerifyResult getVr() {
		return vr;
	}

	public void setVr(VerifyResult vr) {
		this.vr = vr;
	}

	public Object getLic() {
		return lic;
	}

	public void setLic(Object lic) {
		this.lic = lic;
	}
}
