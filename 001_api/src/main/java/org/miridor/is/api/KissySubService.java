package org.miridor.is.api;

import org.miridor.is.api.data.KissyReport;

/**
 * Service to get the subordinate data for KISSY.
 * 
 * @see #getSubItems(String, String)
 */

public interface KissySubService {

    /**
     * Returns the data for KISSY.
     * 
     * @param id
     *            the identifier of the information object or neighbored entity
     * @param type
     *            the type of <code>id</code>
     * @return the data for KISSY
     * @throws Exception
     *             if any error occurs
     */
    public KissyReport getSubItems(String id, String type) throws Exception;

}
