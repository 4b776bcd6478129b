/* Stand-in for j-interop's IJIDispatch (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.win32;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIVariant;

/**
 * The IDispatch interface of a COM object: properties by name and methods by name. Arguments are
 * JIVariants.
 */
public interface IJIDispatch extends IJIComObject {

	JIVariant get(String name);

	JIVariant[] get(String name, Object[] args);

	void put(String name, JIVariant value);

	JIVariant[] callMethodA(String name, Object[] args);
}
