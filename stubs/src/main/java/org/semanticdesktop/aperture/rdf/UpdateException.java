/* Stand-in for the Aperture framework's UpdateException (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.rdf;

/**
 * Thrown when an RDFContainer cannot be changed. Unchecked: callers add values without catching it.
 */
public class UpdateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UpdateException(String message) {
		super(message);
	}
}
