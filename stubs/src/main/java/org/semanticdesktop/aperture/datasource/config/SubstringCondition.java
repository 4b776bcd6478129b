/* Stand-in for the Aperture framework's SubstringCondition (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.config;

/**
 * How a SubstringPattern's text must occur in a URL.
 */
public enum SubstringCondition {
	/** The URL starts with the text. */
	STARTS_WITH
}
