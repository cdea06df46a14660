/*
 * Checked exception that carries just a detail message, handed to Exception.
 */
package com.garbeno.yzfgwoa.exception;

public class XXAdressMalformedException extends Exception {
	private static final long serialVersionUID = 1L;

	public XXAdressMalformedException(String detailMessage) {
		super(detailMessage);
	}

}
