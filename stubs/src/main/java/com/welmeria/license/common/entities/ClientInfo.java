/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.common.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The application record: one InfoEntity per kind of information, and the system's digest. */
public class ClientInfo implements Serializable {

	private final Map<String, InfoEntity> entities = new HashMap<String, InfoEntity>();

	private String digest;

	public InfoEntity getInfoEntity(String type) {
		InfoEntity entity = entities.get(type);
		if (entity == null) {
			entity = new InfoEntity();
			entities.put(type, entity);
		}
		return entity;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}
}
