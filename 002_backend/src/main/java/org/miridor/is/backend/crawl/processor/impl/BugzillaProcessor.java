/*
 * Turns crawled Bugzilla bug metadata into an XIssue keyed by the bug's URL. It flattens the
 * description, keywords, people, priority, product, id and status into one searchable content
 * string, then sets the label, language, dates and separate assignee, reporter and project fields.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.domain.XIssue;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * {@link DataObject Processor} setting the properties
 * for Bugs.
 */
public class BugzillaProcessor extends ProcessorBase {

	@Override
	protected Indexable getData() {
		// The bug URL is read once and used both as the XIssue constructor argument and as its
		// URI.
		String uri = getString(TWIS_CRAWL_NS.BUGZILLA_BUG.URL);

		XIssue item = new XIssue(uri);
		super.initItem(item);

		// Fields are joined with single spaces in this fixed order. Reporter, assignee and product
		// appear here and again as separate fields below.
		String content = getString(TWIS_CRAWL_NS.BUGZILLA_BUG.DESCRIPTION);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.KEYWORDS);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.REPORTER);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.ASSIGNEE);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.PRIORITY);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.PRODUCT);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.ID);
		content += " " + getString(TWIS_CRAWL_NS.BUGZILLA_BUG.STATUS);

		item.setLabel(getString(TWIS_CRAWL_NS.BUGZILLA_BUG.TITEL));
		item.setContent(content);
		// Language is guessed from the joined content, so this step must follow setContent.
		item.setLanguage(this.guessLanguage(item.getContent()));
		item.setUri(uri);
		item.setMimetype("twis/bugzilla");
		item.setCreated(getDate(TWIS_CRAWL_NS.BUGZILLA_BUG.CREATED));
		item.setChanged(getDate(TWIS_CRAWL_NS.BUGZILLA_BUG.CHANGED));
		
		item.setAssignee(getString(TWIS_CRAWL_NS.BUGZILLA_BUG.ASSIGNEE));
		item.setReporter(getString(TWIS_CRAWL_NS.BUGZILLA_BUG.REPORTER));
		item.setProject(getString(TWIS_CRAWL_NS.BUGZILLA_BUG.PRODUCT));

		return item;
	}
}
