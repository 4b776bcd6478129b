/*
 * Turns a CVS change-log entry into a generic indexable item. Its content is the commit comment
 * plus the change content, and its label is the author followed by the date.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * {@link DataObject Processor} setting the properties
 * for CVS ChangeLogs.
 */
public class CvsChangeLogProcessor extends ProcessorBase {

    @Override protected Indexable getData() {
        Indexable item = super.createItem();
        super.initItem(item);
        
        String content = getString(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.COMMENT);
               content+= " " + getString(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.CONTENT);
        
        // The label is the author and the date's text form joined by one space. The same date is
        // read again below with getDate for the timestamps.
        String label = getString(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.AUTHOR);
               label+= " " + getString(TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.DATE);

        item.setLabel(label);
        item.setContent(content);
        item.setLanguage( this.guessLanguage(item.getContent()) );
        item.setUri( getString( TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.URL ) );
        item.setMimetype("twis/cvs-changelog");
        // The single change-log date serves as both the created and the changed time.
        item.setCreated( getDate( TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.DATE ) );
        item.setChanged( getDate( TWIS_CRAWL_NS.CVS.RES.CHANGE_LOG.DATE ) );
        
        return item;
    }
}
