/* Stand-in for j-interop's JIDispatchImpl (the served j-interop lacks the org.jinterop.dcom.win32 package GenesisWorldCrawler imports): written from its caller GenesisWorldCrawler in 002_backend. */
package org.jinterop.dcom.win32;

import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIVariant;

/**
 * Calls the IDispatch interface of a COM object.
 */
public class JIDispatchImpl implements IJIDispatch {

	private final IJIDispatch dispatch;

	public JIDispatchImpl(IJIComObject comObject) {
		this.dispatch = (IJIDispatch) comObject;
	}

	public JIVariant get(String name) {
		return dispatch.get(name);
	}

	public JIVariant[] get(String name, Object[] args) {
		return dispatch.get(name, args);
	}

	public void put(String name, JIVariant value) {
		dispatch.put(name, value);
	}

	public JIVariant[] callMethodA(String name, Object[] args) {
		return dispatch.callMethodA(name, args);
	}

	public JISession getAssociatedSession() {
		return dispatch.getAssociatedSession();
	}
}
