/*
 * Stand-in (not the original framework): a post to IDACall that carries no transaction (the
 * browser sent an empty form); nothing is answered and the client may send it again.
 */
package com.belvenix.rpc;

public class ClientMustResubmitException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientMustResubmitException(String message) {
		super(message);
	}
}
