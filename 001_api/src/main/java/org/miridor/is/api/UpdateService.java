package org.miridor.is.api;

import org.miridor.is.api.data.ClientInfo;

/**
 * service to update static informations
 */
public interface UpdateService {

    /**
     * adds a click
     * 
     * @param client
     * @param repoId
     * @param queryText
     *            the text of the query (its used as unique key)
     * @param subjectURI
     *            (resource) clicked
     * @see #addFeedback(ClientInfo, String, String, String)
     */
    public void addClick(ClientInfo client, int repoId, String queryText,
            String subjectURI);

    /**
     * adds a feedback
     * 
     * @param client
     * @param repoId
     * @param feedbackText
     * @param feedbackData
     *            which can be processed
     * @see #addClick(ClientInfo, int, String, String)
     */
    public void addFeedback(ClientInfo client, String repoId,
            String feedbackText, String feedbackData);

    /**
     * Update the default inputParams
     */
    public void updateAttribute();

}
