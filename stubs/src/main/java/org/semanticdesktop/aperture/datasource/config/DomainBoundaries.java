/* Stand-in for the Aperture framework's DomainBoundaries (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL patterns that bound a web crawl; a new instance has none.
 */
public class DomainBoundaries {

	private final List<SubstringPattern> includePatterns = new ArrayList<SubstringPattern>();
	private final List<SubstringPattern> excludePatterns = new ArrayList<SubstringPattern>();

	public List<SubstringPattern> getIncludePatterns() {
		return includePatterns;
	}

	public List<SubstringPattern> getExcludePatterns() {
		return excludePatterns;
	}

	public void addIncludePattern(SubstringPattern pattern) {
		includePatterns.add(pattern);
	}

	/** Whether the URL matches an include pattern (any URL, when there is none) and no exclude pattern. */
	public boolean inDomain(String url) {
		boolean included = includePatterns.isEmpty();
		for (SubstringPattern pattern : includePatterns) {
			included |= pattern.matches(url);
		}
		for (SubstringPattern pattern : excludePatterns) {
			included &= !pattern.matches(url);
		}
		return included;
	}
}
