/* Stand-in for the Aperture framework's DataAccessorRegistryImpl (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor.impl;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.semanticdesktop.aperture.accessor.DataAccessorFactory;
import org.semanticdesktop.aperture.accessor.DataAccessorRegistry;

/**
 * Keeps the factories by scheme, in the order they were added.
 */
public class DataAccessorRegistryImpl implements DataAccessorRegistry {

	private final Map<String, Set<DataAccessorFactory>> factories = new HashMap<String, Set<DataAccessorFactory>>();

	public void add(DataAccessorFactory factory) {
		for (String scheme : factory.getSupportedSchemes()) {
			Set<DataAccessorFactory> set = factories.get(scheme);
			if (set == null) {
				set = new LinkedHashSet<DataAccessorFactory>();
				factories.put(scheme, set);
			}
			set.add(factory);
		}
	}

	public Set<DataAccessorFactory> get(String scheme) {
		Set<DataAccessorFactory> set = factories.get(scheme);
		return set == null ? new LinkedHashSet<DataAccessorFactory>() : new LinkedHashSet<DataAccessorFactory>(set);
	}
}
