/* Stand-in for the Aperture framework's IOUtil (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class IOUtil {

	private IOUtil() {
	}

	/**
	 * Reads up to max bytes, fewer if the stream ends first; the array is as long as what was read.
	 */
	public static byte[] readBytes(InputStream in, int max) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
