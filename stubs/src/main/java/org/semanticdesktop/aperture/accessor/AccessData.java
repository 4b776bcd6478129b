/* Stand-in for the Aperture framework's AccessData (not served by any registry here): written from its callers in 003_index (IndexServiceImpl) and 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.io.IOException;
import java.util.Set;

/**
 * What a crawl remembers per object id (e.g. "date", "byteSize") to tell new, changed and
 * unchanged objects apart on the next crawl.
 */
public interface AccessData {

	/**
	 * Loads the stored state, replacing what is held in memory.
	 */
	void initialize() throws IOException;

	/**
	 * Saves the state held in memory.
	 */
	void store() throws IOException;

	/**
	 * Forgets all ids, in memory and in the store.
	 */
	void clear() throws IOException;

	/**
	 * The value stored for the id under the key, or null.
	 */
	String get(String id, String key);

	/**
	 * Stores a value for the id under the key; the id becomes known.
	 */
	void put(String id, String key, String value);

	/**
	 * Forgets the id and all its values.
	 */
	void remove(String id);

	/**
	 * Whether a value is stored for the id.
	 */
	boolean isKnownId(String id);

	/**
	 * A copy of the known ids, so callers may remove ids while iterating it.
	 */
	Set<String> getStoredIDs();
}
