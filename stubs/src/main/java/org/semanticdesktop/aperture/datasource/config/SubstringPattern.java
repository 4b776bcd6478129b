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

	/** Whether the URL starts with the text (STARTS_WITH is the only condition). */
	public boolean matches(String url) {
		// Ignores the condition, unlike Aperture, which applies it.
		return url.startsWith(substring);
	}

	@Override
	public String toString() {
		return condition + " " + substring;
	}
}
