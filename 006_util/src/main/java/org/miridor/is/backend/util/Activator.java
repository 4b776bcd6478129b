/*
 * OSGi bundle activator whose start and stop callbacks both do nothing when the bundle starts or
 * stops.
 */
package org.miridor.is.backend.util;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
	
}
