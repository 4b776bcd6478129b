/* Stand-in for the Aperture framework's folder data object (not served by any registry here): the FolderDataObject the file accessor returns. */
package org.semanticdesktop.aperture.accessor.base;

import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.accessor.FolderDataObject;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;

/**
 * A data object for a folder.
 */
public class FolderDataObjectBase extends DataObjectBase implements FolderDataObject {

	public FolderDataObjectBase(URI id, DataSource source, RDFContainer metadata) {
		super(id, source, metadata);
	}
}
