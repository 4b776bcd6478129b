/* Stand-in for the Aperture framework's ValueFactory (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.rdf;

/**
 * Return type of RDFContainer.getValueFactory(); the code calls no member on it.
 */
public interface ValueFactory {
}
