/* Stand-in for j-interop's JIClsid (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.core;

/**
 * The class id of a COM class.
 */
public class JIClsid {

	final String uuid;

	private JIClsid(String uuid) {
		this.uuid = uuid;
	}

	/** The class id of the given form, e.g. 0F24863E-27D8-41C5-AF52-4D5A44B33C99. */
	public static JIClsid valueOf(String uuid) {
		return new JIClsid(uuid);
	}
}
