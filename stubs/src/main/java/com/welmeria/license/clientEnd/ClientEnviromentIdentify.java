/*
 * Stand-in for the licence library, which is not to be had: it never issues a licence. It holds no
 * key and decodes nothing; a decryption it is asked for is refused.
 */
package com.welmeria.license.clientEnd;

import com.welmeria.license.common.entities.ClientInfo;

/** The client environment that a licence application describes. */
public class ClientEnviromentIdentify {

	/**
	 * What the application record holds: 0x2000 the controlled application. The hardware bit (2)
	 * stays off: its MAC addresses come from JUG's NativeInterfaces, whose native library is not
	 * served, and the Error it throws would escape every catch of the caller.
	 */
	public int infomationSetting = 0x2000;

	private final ClientInfo clientInfo = new ClientInfo();

	public ClientInfo getClientInfo() {
		return clientInfo;
	}
}
