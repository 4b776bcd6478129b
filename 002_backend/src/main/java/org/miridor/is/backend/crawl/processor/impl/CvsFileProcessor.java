/*
 * Extends generic file processing for CVS files. The item is first built by GenericFileProcessor
 * from the fresnel URI, then the label, content, language, URI, MIME type, dates, size and page
 * count are overwritten from the file metadata.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.semanticdesktop.aperture.vocabulary.FRESNEL;
import org.semanticdesktop.aperture.vocabulary.NFO;
import org.semanticdesktop.aperture.vocabulary.NIE;
import org.miridor.is.api.data.Indexable;

/**
 * {@link DataObject Processor} setting the properties
 * for CVS Files.
 */
public class CvsFileProcessor extends GenericFileProcessor {

    @Override
    protected Indexable getData() {
        String url = getString( FRESNEL.uri );
        Indexable item = super.getData( url );
        // The label is the last path segment of the object id, so ".../src/Main.java" yields
        // "Main.java". Without a slash, lastIndexOf gives -1, so the start is 0 and the whole id
        // is kept.
        String label = getId().toString();
        label = label.substring(
                    Math.min(label.lastIndexOf("/")+1, label.length()),
                    label.length() );
        item.setLabel(label);
        item.setContent( getString(NIE.plainTextContent) );
        item.setLanguage(guessLanguage(item.getContent()));
        item.setUri( url );
        item.setMimetype( getString( NIE.mimeType ) );
        item.setCreated( getDate( NFO.fileCreated ) );
        item.setChanged( getDate( NFO.fileLastModified) );
        item.setSize( getLong( NFO.fileSize ) );
        item.setPages( getInt( NFO.pageCount ) );
        
        return item;
    }
}
