/* Stand-in for the Aperture framework's SubstringPattern (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.config;

/**
 * A URL pattern: a text and how it must occur in the URL.
 */
public class SubstringPattern {

	private final String substring;
	private final SubstringCondition condition;

	public SubstringPattern(String substring, SubstringCondition condition) {
		this.substring = substring;
		this.condition = condition;
	}

	@Override
	public String toString() {
		return condition + " " + substring;
	}
}
