/* Stand-in for the kontor ontology API's KBContentException (not served by any registry here): written from its callers in 004_metadata. */
package de.gallelor.sbse.kontor.ontology.api.datatypes.exceptions;

/**
 * The content given to a knowledge base is not valid for it.
 */
public class KBContentException extends Exception {
	private static final long serialVersionUID = 1L;
}
