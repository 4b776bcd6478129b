package org.miridor.is.backend.search;

import java.util.Date;

/**
 * Query Log Entry, holds a log line as read from TREC / AOL log files
 * Uses the current date as a querytime as default.
 */
class LogEntry {

    /**
     * Fields start as empty strings rather than null, so a short log line still gives a printable
     * entry.
     */
    String anonID = "";
    String query = "";
    String itemRank = "";
    String clickURL = "";
    String qID = "";
    String cID = "";
    /**
     * Kept when the time column is missing or fails to parse.
     */
    Date queryTime = new Date();

    /**
     * cID is not included in the output.
     */
    @Override
	public String toString() {
        return "anonID: " + anonID + "\n" + "query: " + query + "\n" + "queryTime: " + queryTime + "\n" + "itemRank: " + itemRank + "\n" + "clickURL: " + clickURL + "\n" + "qID: " + qID + "\n" + "---------";
    }
}
