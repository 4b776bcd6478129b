package org.miridor.is.api.exception;

/**
 * A requested search attribute does not exist.
 */
public class AttributeNotFoundException extends Exception {

	/**
	 * Only the no-argument constructor exists, so it carries no message or cause.
	 */
	private static final long serialVersionUID = 1L;
}
