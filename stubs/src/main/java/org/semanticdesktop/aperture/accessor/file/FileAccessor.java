/* Stand-in for the Aperture framework's file accessor (not served by any registry here): what FileAccessorFactory gives to the file system and SVN check-out crawlers. */
package org.semanticdesktop.aperture.accessor.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.semanticdesktop.aperture.accessor.AccessData;
import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.UrlNotFoundException;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.accessor.base.FolderDataObjectBase;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.vocabulary.NFO;

/**
 * Reads a local file or folder. The file is the "file" parameter if given, else the file the URL
 * names. A file counts as unchanged when its modification time ("date") and size ("byteSize")
 * equal those stored in the access data.
 */
public class FileAccessor implements DataAccessor {

	public DataObject getDataObjectIfModified(String url, DataSource source, AccessData accessData, Map<?, ?> params,
			RDFContainerFactory containerFactory) throws UrlNotFoundException, IOException {
		File file = params == null ? null : (File) params.get("file");
		if (file == null) {
			file = new File(java.net.URI.create(url));
		}
		if (!file.exists()) {
			throw new UrlNotFoundException(url);
		}
		String date = String.valueOf(file.lastModified());
		String size = String.valueOf(file.isDirectory() ? 0 : file.length());
		if (accessData != null) {
			if (date.equals(accessData.get(url, "date")) && size.equals(accessData.get(url, "byteSize"))) {
				return null;
			}
			accessData.put(url, "date", date);
			accessData.put(url, "byteSize", size);
		}
		URI id = new URIImpl(url);
		RDFContainer metadata = containerFactory.getRDFContainer(id);
		metadata.add(NFO.fileLastModified, new Date(file.lastModified()));
		metadata.add(NFO.fileCreated,
				new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis()));
		if (file.isDirectory()) {
			metadata.add(RDF.type, NFO.Folder);
			return new FolderDataObjectBase(id, source, metadata);
		}
		metadata.add(NFO.fileSize, file.length());
		return new FileDataObjectBase(id, source, metadata, file);
	}
}
