/* Stand-in for j-interop's JIComFactory (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.win32;

import org.jinterop.dcom.core.IJIComObject;

/**
 * Asks a COM object for another of its interfaces.
 */
public class JIComFactory {

	private static final String IID_IDISPATCH = "00020400-0000-0000-c000-000000000046";

	/** The interface of the given id of the object; the objects here offer IDispatch. */
	public static IJIComObject createCOMInstance(String iid, IJIComObject comObject) {
		if (!IID_IDISPATCH.equalsIgnoreCase(iid) || !(comObject instanceof IJIDispatch)) {
			throw new IllegalArgumentException("No such interface: " + iid);
		}
		return comObject;
	}
}
