/* Stand-in for the Aperture framework's ResourceUtil (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.util;

import java.io.InputStream;

/**
 * Class path resource helpers.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Opens the resource with the full class path name (e.g. "org/x/y.xml") through the class
	 * loader of the given class; null if there is no such resource.
	 */
	public static InputStream getInputStream(String name, Class<?> clazz) {
		return clazz.getClassLoader().getResourceAsStream(name);
	}
}
