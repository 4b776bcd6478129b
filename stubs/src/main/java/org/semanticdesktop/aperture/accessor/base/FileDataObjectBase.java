/* Stand-in for the Aperture framework's FileDataObjectBase (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.accessor.FileDataObject;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A data object with content, given as a stream or as a local file (opened on the first
 * getContent). dispose() closes the content and may be called twice.
 */
public class FileDataObjectBase extends DataObjectBase implements FileDataObject {

	private InputStream content;
	private File file;

	public FileDataObjectBase(URI id, DataSource source, RDFContainer metadata, InputStream content) {
		super(id, source, metadata);
		this.content = content;
	}

	public FileDataObjectBase(URI id, DataSource source, RDFContainer metadata, File file) {
		super(id, source, metadata);
		this.file = file;
	}

	public InputStream getContent() throws IOException {
		if (content == null && file != null) {
			content = new FileInputStream(file);
		}
		return content;
	}

	public File getFile() {
		return file;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (content != null) {
			try {
				content.close();
			} catch (IOException e) {
				// nothing left to free
			}
			content = null;
		}
	}
}
