/* Stand-in for the Aperture framework's FileSystemDataSource (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.datasource.filesystem;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.datasource.base.DataSourceBase;

/**
 * A folder tree on the local file system.
 */
public class FileSystemDataSource extends DataSourceBase {

	private static final URI ROOT_FOLDER = key("rootFolder");
	private static final URI NAME = key("name");

	/** The root folder, as a path or a "file:" URL. */
	public void setRootFolder(String rootFolder) {
		getConfiguration().put(ROOT_FOLDER, rootFolder);
	}

	public String getRootFolder() {
		return getConfiguration().getString(ROOT_FOLDER);
	}

	public void setName(String name) {
		getConfiguration().put(NAME, name);
	}
}
