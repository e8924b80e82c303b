/*
 * Plain holder pairing a data string with an integer flag that starts at zero.
 */
package com.welmeria.docsafe.server.background.bean;

public class SetupBean {
	
	
	public String data;
	public int flag=0;

}
