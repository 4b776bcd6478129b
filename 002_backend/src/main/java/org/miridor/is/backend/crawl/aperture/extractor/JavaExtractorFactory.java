/*
 * Registers JavaExtractor as the extractor for the single MIME type "twis/java".
 * getSupportedMimeTypes returns a fixed set, and get builds a new extractor on each call.
 */
package org.miridor.is.backend.crawl.aperture.extractor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.semanticdesktop.aperture.extractor.Extractor;
import org.semanticdesktop.aperture.extractor.ExtractorFactory;

/**
 * Extractor factory for {@link JavaExtractor}.
 */
public class JavaExtractorFactory implements ExtractorFactory {
    

    /**
     * Filled once by the static block below and wrapped read-only, so callers of
     * getSupportedMimeTypes cannot add or remove types.
     */
    private static Set<String> MIME_TYPES;

    static {
        HashSet<String> set = new HashSet<>();
        set.add("twis/java");
        MIME_TYPES = Collections.unmodifiableSet(set);
    }

   

    /*
     * (non-Javadoc)
     * @see org.semanticdesktop.aperture.extractor.ExtractorFactory#get()
     */
    public Extractor get() {
        // Returns a new instance on every call, so callers never share extractor state.
        return new JavaExtractor();
    }

    /*
     * (non-Javadoc)
     * @see org.semanticdesktop.aperture.extractor.ExtractorFactory#getSupportedMimeTypes()
     */
    public Set<String> getSupportedMimeTypes() {
        return MIME_TYPES;
    }

}
