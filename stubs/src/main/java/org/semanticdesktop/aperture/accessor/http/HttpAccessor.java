/* Stand-in for the Aperture framework's HTTP accessor (not served by any registry here): what HttpAccessorFactory gives out. */
package org.semanticdesktop.aperture.accessor.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.accessor.AccessData;
import org.semanticdesktop.aperture.accessor.DataAccessor;
import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.accessor.RDFContainerFactory;
import org.semanticdesktop.aperture.accessor.UrlNotFoundException;
import org.semanticdesktop.aperture.accessor.base.FileDataObjectBase;
import org.semanticdesktop.aperture.datasource.DataSource;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.util.IOUtil;
import org.semanticdesktop.aperture.vocabulary.NIE;

/**
 * Fetches a page with a conditional GET: the server's Last-Modified time is kept in the access
 * data as "date" and sent back as If-Modified-Since; a 304 answer means unchanged. The address the
 * page was finally read from, after redirects, is its NIE.url.
 */
public class HttpAccessor implements DataAccessor {

	public DataObject getDataObjectIfModified(String url, DataSource source, AccessData accessData, Map<?, ?> params,
			RDFContainerFactory containerFactory) throws UrlNotFoundException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		String date = accessData == null ? null : accessData.get(url, "date");
		if (date != null) {
			connection.setIfModifiedSince(Long.parseLong(date));
		}
		int code = connection.getResponseCode();
		if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
			return null;
		}
		if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
			throw new UrlNotFoundException(url);
		}
		if (code >= 400) {
			throw new IOException("HTTP " + code + " for " + url);
		}
		byte[] content;
		InputStream in = connection.getInputStream();
		try {
			content = IOUtil.readBytes(in, Integer.MAX_VALUE);
		} finally {
			in.close();
		}
		long modified = connection.getLastModified();
		if (accessData != null) {
			accessData.put(url, "date", String.valueOf(modified));
		}
		URI id = new URIImpl(url);
		RDFContainer metadata = containerFactory.getRDFContainer(id);
		metadata.add(NIE.byteSize, content.length);
		metadata.add(NIE.url, connection.getURL().toString());
		if (modified != 0) {
			metadata.add(NIE.contentLastModified, new Date(modified));
		}
		return new FileDataObjectBase(id, source, metadata, new ByteArrayInputStream(content));
	}
}
