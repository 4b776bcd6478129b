/* Stand-in for SWT's org.eclipse.swt.internal.win32.OS (the served SWT for Windows is native code that runs on Windows only): written from its caller in 002_backend (SourceSafeCrawler), which sets up COM before it opens SourceSafe. There is no COM here to set up. */
package org.eclipse.swt.internal.win32;

/**
 * Windows calls.
 */
public class OS {

	/** Sets up COM for the calling thread; returns S_OK (0). */
	public static int OleInitialize(long pvReserved) {
		// Does nothing here, while SWT's calls the Windows OleInitialize and returns its HRESULT.
		return 0;
	}
}
