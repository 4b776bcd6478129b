package org.miridor.is.api;

/**
 * interface which returns the query service of the information system
 */
public interface RemoteQueryService {

	/**
	 * Returns the query service of the information system
	 * 
	 * @return The remote service
	 * @deprecated
	 */
	@Deprecated
	public QueryService getQueryService();

}
