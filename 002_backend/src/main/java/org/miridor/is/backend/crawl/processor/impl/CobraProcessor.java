/*
 * Maps a crawled address record into a generic indexable item. The person becomes the label, and
 * information, company and location are joined as the content, along with created and changed
 * dates.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class CobraProcessor extends ProcessorBase {

	@Override
	protected Indexable getData() {
        Indexable item = super.createItem();
		super.initItem(item);

		String content   = getString(TWIS_CRAWL_NS.COBRA.ADDRESS.INFORMATION);
		       content  += " " + getString(TWIS_CRAWL_NS.COBRA.ADDRESS.COMPANY);
		       content  += " " + getString(TWIS_CRAWL_NS.COBRA.ADDRESS.LOCATION);

		item.setLabel(getString(TWIS_CRAWL_NS.COBRA.ADDRESS.PERSON));
        item.setContent(content);
        item.setLanguage(this.guessLanguage(item.getContent()));
        // The URI is set to the empty string rather than read from the metadata.
        item.setUri("");
        item.setMimetype("twis/cobra");
        item.setCreated(getDate(TWIS_CRAWL_NS.COBRA.ADDRESS.CREATED));
        item.setChanged(getDate(TWIS_CRAWL_NS.COBRA.ADDRESS.CHANGED));

		return item;
	}
}
