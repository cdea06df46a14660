/*
 * Checked exception with a detail message and, optionally, the Throwable that caused it.
 */
package com.garbeno.yzfgwoa.exception;

public class XXException extends Exception {
	private static final long serialVersionUID = 1L;

	public XXException(String detailMessage) {
		super(detailMessage);
	}

	public XXException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);

	}

}
