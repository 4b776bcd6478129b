/* Stand-in for the Aperture framework's FileDataObject (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A crawled object that has binary content.
 */
public interface FileDataObject extends DataObject {

	InputStream getContent() throws IOException;

	/** The local file holding the content, or null if the content is only a stream. */
	File getFile();
}
