/*
 * Stand-in (not the original framework): an update or remove that names no value for the
 * DataSource's primary key. IDACall answers it with status -9 (the client's
 * STATUS_UPDATE_WITHOUT_PK_ERROR).
 */
package com.belvenix.base;

public class UpdateWithoutPKException extends Exception {

	private static final long serialVersionUID = 1L;

	public UpdateWithoutPKException(String message) {
		super(message);
	}
}
