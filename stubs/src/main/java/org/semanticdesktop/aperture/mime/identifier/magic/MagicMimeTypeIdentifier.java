/* Stand-in for the Aperture framework's MagicMimeTypeIdentifier (not served by any registry here): written from its callers in 002_backend; Apache Tika's detector does the work. */
package org.semanticdesktop.aperture.mime.identifier.magic;

import java.io.IOException;

import org.apache.tika.config.TikaConfig;
import org.apache.tika.detect.Detector;
import org.apache.tika.io.TikaInputStream;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.ontoware.rdf2go.model.node.URI;
import org.semanticdesktop.aperture.mime.identifier.MimeTypeIdentifier;

/**
 * Identifies content by Tika's magic and container detection. Tika's names are given in the
 * names the program's MIME type lists use (RepositoryManager's defaults): e.g. Word is
 * "application/vnd.ms-word", an unidentified OLE2 file "application/vnd.ms-office", XML
 * "text/xml", RTF "text/rtf", and the Office Open XML types end at their "...ml" part. Plain
 * text whose id's path (of an opaque id such as urn:svn:file:///r/A.java, what follows the
 * scheme) ends with ".java" is Java source, "twis/java" (the program's own type).
 */
public class MagicMimeTypeIdentifier implements MimeTypeIdentifier {

	private static final TikaConfig TIKA = TikaConfig.getDefaultConfig();

	private final Detector detector = TIKA.getDetector();

	public int getMinArrayLength() {
		return TIKA.getMimeRepository().getMinLength();
	}

	public String identify(byte[] firstBytes, String fileName, URI uri) {
		Metadata metadata = new Metadata();
		if (fileName != null) {
			metadata.set(Metadata.RESOURCE_NAME_KEY, fileName);
		}
		MediaType type;
		try {
			type = detector.detect(TikaInputStream.get(firstBytes), metadata);
		} catch (IOException e) {
			return null;
		}
		String name = type.getBaseType().toString();
		if (name.equals("application/msword")) {
			return "application/vnd.ms-word";
		} else if (name.equals("application/x-tika-msoffice")) {
			return "application/vnd.ms-office";
		} else if (name.equals("application/xml")) {
			return "text/xml";
		} else if (name.equals("application/rtf")) {
			return "text/rtf";
		} else if (name.startsWith("application/vnd.openxmlformats-officedocument.")) {
			return name.substring(0, name.lastIndexOf('.'));
		} else if (name.equals("text/plain") && uri != null && String.valueOf(uri.asJavaURI().isOpaque()
				? uri.asJavaURI().getSchemeSpecificPart() : uri.asJavaURI().getPath()).endsWith(".java")) {
			// Only this stub returns this type; Aperture's identifier does not.
			return "twis/java";
		}
		return name;
	}
}
