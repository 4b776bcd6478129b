package org.miridor.is.backend.crawl.util.changelog;

/**
 * A change log, the one a {@link ChangeLogParser} reads or a {@link ChangeLogGenerator} writes.
 */
public class ChangeLog {
}
