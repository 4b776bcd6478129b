/* Stand-in for the Aperture framework's MP3FileExtractorFactory (not served by any registry here): written from its caller ProcessorBase in 002_backend; Apache Tika does the extraction. */
package org.semanticdesktop.aperture.extractor.mp3;

import java.util.Collections;
import java.util.Set;

import org.semanticdesktop.aperture.extractor.FileExtractor;
import org.semanticdesktop.aperture.extractor.FileExtractorFactory;
import org.semanticdesktop.aperture.extractor.impl.TikaExtractor;

/**
 * Extracts MP3 files (their tags) from the local file.
 */
public class MP3FileExtractorFactory implements FileExtractorFactory {

	public Set<String> getSupportedMimeTypes() {
		return Collections.singleton("audio/mpeg");
	}

	public FileExtractor get() {
		return new TikaExtractor();
	}
}
