package org.miridor.is.backend.crawl.processor;

import org.miridor.is.api.exception.CrawlException;

/**
 * Something goes wrong during processing of {@link DataObject} 
 * to {@link Indexable}.
 */
public class ProcessorException extends CrawlException {
    /**
     * Fixed serial id, so serialized instances stay compatible as long as the class keeps the same
     * fields.
     */
    private static final long serialVersionUID = 5388729484915722061L;

    public ProcessorException(Throwable t) {
        super( t );
    }

    public ProcessorException(String s) {
        super( s );
    }

}
