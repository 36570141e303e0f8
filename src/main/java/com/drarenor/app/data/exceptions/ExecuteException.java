package com.drarenor.app.data.exceptions;

/**
 * A DAO call that failed; the cause tells why.
 */
public class ExecuteException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so DAO methods need not declare SQLException; getCause holds the driver's error.
	 */
	public ExecuteException(Throwable cause) {
		super(cause);
	}
}
