/*
 * Holds a client IP, a machine ID and one PersistenceObject record together.
 */
package com.welmeria.docsafe.server.background.bean;

import com.welmeria.docsafe.server.background.PersistenceObject;

public class ReceiveData {

	public String ip;
	
	public String machineID;

	public PersistenceObject persistenceObject;

	
}
