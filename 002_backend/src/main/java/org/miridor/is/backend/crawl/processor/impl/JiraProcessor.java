/*
 * Builds an issue item from a crawled Jira record, or returns null when the record has no URL.
 * Description, project, reporter, assignee, type and comment text and author are joined with
 * spaces as searchable content, while assignee, reporter and project are also kept as their own
 * fields.
 */
package org.miridor.is.backend.crawl.processor.impl;

import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.domain.XIssue;
import org.miridor.is.backend.crawl.TWIS_CRAWL_NS;

/**
 * Liest die Informationen die wichtig sind für Jira Issues raus
 *
 */
public class JiraProcessor extends ProcessorBase {

  @Override
  protected Indexable getData() {

    String uri = getString(TWIS_CRAWL_NS.JIRA.ISSUE.URL);

    // Returning before the XIssue is created means a record without URL yields no item at all.
    if (uri == null) {
      return null;
    }

    String content;

    XIssue item = new XIssue(uri);

    super.initItem(item);

    // alle Daten die gesucht werden in den Content, nicht schoen.
    content = getString(TWIS_CRAWL_NS.JIRA.ISSUE.DESCRIPTION);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.PROJECT);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.REPORTER);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.ASSIGNEE);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.TYPE);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.CONTENT);
    content = content + " " + getString(TWIS_CRAWL_NS.JIRA.ISSUE.COMMENT.AUTHOR);

    item.setLabel(getString(TWIS_CRAWL_NS.JIRA.ISSUE.SUMMARY));
    item.setContent(content);
    item.setLanguage(guessLanguage(item.getContent()));
    item.setUri(uri);
    item.setMimetype("twis/jira");
    item.setCreated(getDate(TWIS_CRAWL_NS.JIRA.ISSUE.CREATED));
    item.setChanged(getDate(TWIS_CRAWL_NS.JIRA.ISSUE.MODIFIED));
    item.setAssignee(getString(TWIS_CRAWL_NS.JIRA.ISSUE.ASSIGNEE));
    item.setReporter(getString(TWIS_CRAWL_NS.JIRA.ISSUE.REPORTER));
    item.setProject(getString(TWIS_CRAWL_NS.JIRA.ISSUE.PROJECT));

    return item;
  }
}
