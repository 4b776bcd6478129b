/* Stand-in for the Aperture framework's DataObjectBase (not served by any registry here): written from its callers in 002_backend. */
package org.semanticdesktop.aperture.accessor.base;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A data object holding its id and metadata container.
 */
public class DataObjectBase implements DataObject {

	private final URI id;
	private final RDFContainer metadata;
	private boolean disposed;

	/** The source is not kept: nothing reads it back. */
	public DataObjectBase(URI id, DataSource source, RDFContainer metadata) {
		// Aperture keeps source for getDataSource; this stub drops it.
		this.id = id;
		this.metadata = metadata;
	}

	public URI getID() {
		return id;
	}

	public RDFContainer getMetadata() {
		return metadata;
	}

	public void dispose() {
		if (!disposed) {
			disposed = true;
			metadata.dispose();
		}
	}
}
