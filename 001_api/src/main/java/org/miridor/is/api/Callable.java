/*
 * Declares a single no-argument, no-result callback for implementers.
 */
package org.miridor.is.api;

public interface Callable {
	public void callback();
}
