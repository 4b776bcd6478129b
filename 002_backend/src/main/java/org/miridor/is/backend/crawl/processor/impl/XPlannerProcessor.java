/*
 * Builds an Indexable for an XPlanner task from crawl metadata. The base class creates and sets up
 * the item. The content joins the task description, story name and person name with single spaces.
 * Label, URI and dates come from task fields, and the MIME type is fixed.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

public class XPlannerProcessor extends ProcessorBase {

	@Override
	protected Indexable getData() {
		Indexable item = super.createItem();
		super.initItem(item);
		String content = getString(TWIS_CRAWL_NS.XPLANNER.TASK.DESCRIPTION);
		content = content + " " + getString(TWIS_CRAWL_NS.XPLANNER.TASK.STORYNAME);
		content = content + " " + getString(TWIS_CRAWL_NS.XPLANNER.TASK.PERSONNAME);

		item.setLabel( getString(TWIS_CRAWL_NS.XPLANNER.TASK.NAME));
		item.setContent(content);
		// The language is guessed from the joined text, so this must follow setContent.
		item.setLanguage(guessLanguage(item.getContent()));
		item.setUri( getString(TWIS_CRAWL_NS.XPLANNER.TASK.URL));
		item.setMimetype("twis/xplanner");
		item.setCreated(getDate(TWIS_CRAWL_NS.XPLANNER.TASK.CREATED));
		item.setChanged(getDate(TWIS_CRAWL_NS.XPLANNER.TASK.MODIFIED));
		
		return item;
	}
}
