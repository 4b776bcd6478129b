package org.miridor.is.backend.crawl.processor;

import org.semanticdesktop.aperture.accessor.DataObject;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.osgi.RepositoryService;

/**
 * Interface for processing a {@link DataObject} into a {@link Indexable}.<br/>
 * Especially processing original formats like BugZilla, CVS or document formats to homogene Domains.
 * @see DataObject
 * @see Indexable
 */
public interface Processor {
    
    /**
     * Process a {@link DataObject} into a {@link Indexable}<br/>
     * All information is added, fields are to fill by context of available information.<br/>
     * Values are not added by regex or other statistical methods, this should be in Java.
     * @param crawler the processing {@link Crawler}
     * @param obj the data object
     * @param repo the repository connection for asking other objects
     * @return the filled {@link Indexable}, null if object can or should not processed.
     * @throws ProcessorException if processing of this object went wrong.
     */
    Indexable process(Crawler crawler, DataObject obj, RepositoryService repo) throws ProcessorException;

}
