package org.miridor.is.api;

import java.util.List;
import java.util.Map;

import org.miridor.is.api.data.KissyReport;
import org.miridor.is.api.data.QueryRequestInfo;
import org.miridor.is.api.data.ResultObject;
import org.miridor.is.api.data.TermFreq;

/**
 * Interface for communication with the rendering server
 */

public interface RenderingInterface {

	// Rendering-Server
	public List<TermFreq> getAutoComplete(String query);

	/**
	 * Requests sub items for kissy
	 * 
	 * @param subId
	 * @param dataType
	 * @return a KissyReport with the subItems well formatted
	 * @throws Exception
	 */
	public KissyReport getSubItems(String subId, String dataType)
			throws Exception;

	/**
	 * add a click on sourceS
	 * 
	 * @param sourceS
	 */
	public void addClick(String sourceS);

	/**
	 * add a click on sourceS with metadate
	 * 
	 * @param sourceS
	 * @param query
	 */
	public void addClick(String sourceS, String query);

	/**
	 * submits given request to remoteQueryService
	 * 
	 * @param queryRequestInfo
	 * @throws Exception
	 */
	public KissyReport doQueryRequest(QueryRequestInfo queryRequestInfo)
			throws Exception;

	/**
	 * 
	 * @param urls
	 */
	public Map<String, ResultObject> loadContent(String[] urls);

	/**
	 * returns the dependencies of the repository as GraphML
	 * 
	 * @param repoId
	 */
	public String getDependenciesForGraphml(int repoId);

}
