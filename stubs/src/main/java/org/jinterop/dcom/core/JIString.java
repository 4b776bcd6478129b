/* Stand-in for j-interop's JIString (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * A COM string (BSTR).
 */
public class JIString {

	private final String value;

	JIString(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}
}
