package org.miridor.is.backend.search;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.api.ExternalQueryManagerService;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.InformationNeed;
import org.miridor.is.api.data.InformationNeedSet;
import org.miridor.is.api.data.QueryMetadata;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.AuthorizationException;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.api.osgi.QueryManagerService;
import org.miridor.is.backend.util.ConfigInfoParser;

/**
 * External entry point of the Query Manager.
 * 
 * Every public method checks the client's authKey and then delegates
 * to the internal QueryManagerService.
 *
 */
public class ExternalQueryManager implements ExternalQueryManagerService {

	/*
	 * class members
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Stays null until the OSGi container calls setQueryManagerService; every delegating method
	 * dereferences it after the key check.
	 */
	private QueryManagerService queryManager;

	/**
	 * OSGi Method Reference
	 */
	public void setQueryManagerService(QueryManagerService queryManagerService) {
		// OSGi binding hook; without it every authorized call below ends in a
		// NullPointerException.
		queryManager = queryManagerService;
	}

	/**
	 * check if authKey is right, if it is everything else is fine
	 * @param authKey
	 * @return
	 * @throws AuthorizationException
	 * 
	 */
	public boolean check(String authKey) throws AuthorizationException {
		// Throws on a wrong key, so true is the only value this method ever returns.
		checkAuthorization(authKey);
		return true;
	}

	/**
	 * This methode must be called by the client whenever its user 
	 * clicks on a item resulting from a query string or clickes on 
	 * a related query string.
	 * 
	 * @param authKey
	 * @param ci
	 * @param c
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#addClick
	 */
	public void addClick(String authKey, ClientInfo ci, Click c) throws AuthorizationException {
		// The key check comes first in every entry point, so an unauthorized call never reaches
		// the internal manager.
		checkAuthorization(authKey);
		queryManager.addClick(ci, c);
	}

	/**
	 * This methode is called by the client whenever its user 
	 * performs a new query.
	 * 
	 * @param authKey
	 * @param ci
	 * @param numHits
	 * @param count
	 * @param start
	 * @param query
	 * @param queryFieldsDisjoint
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#addQuery
	 */
	public void addQuery(String authKey, ClientInfo ci, int numHits, int count, int start, String query, String queryFieldsDisjoint) throws AuthorizationException {
		// Query text is passed on as received; normalisation happens inside QueryManager.
		checkAuthorization(authKey);
		queryManager.addQuery(ci, numHits, count, start, query, queryFieldsDisjoint);
	}

	/**
	 * This method extracts implicite feedback for a specific query and returns it
	 * as information need object
	 *  
	 * @param authKey
	 * @param query
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getInformationNeed
	 */
	public InformationNeed getInformationNeed(String authKey, String query) throws AuthorizationException {
		// The debug line after this runs only once the key has matched.
		checkAuthorization(authKey);
		logger.debug("passed Authorisation check ...");
		return queryManager.getInformationNeed(query);
	}

	/**
	 * This method retrieves the most popular queries posed by most users.
	 * 
	 * @param authKey
	 * @param number
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getPopularQueries
	 */
	public List<TermFreq> getPopularQueries(String authKey, int number) throws AuthorizationException {
		// The number argument is passed through unchecked; zero or negative values are left to the
		// internal manager.
		checkAuthorization(authKey);
		return queryManager.getPopularQueries(number, 0);
	}

	/**
	 * This method retrieves the most popular results clicked by most users.
	 * 
	 * @param authKey
	 * @param number
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getPopularResults
	 */
	public List<EntityFreq<Indexable>> getPopularResults(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation, as in every public method here.
		checkAuthorization(authKey);
		return queryManager.getPopularResults(number, 0);
	}

	/**
	 * This method retrieves the most popular sources of which items were clicked by most users.
	 * 
	 * @param authKey
	 * @param number
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getPopularSources
	 */
	public List<EntityFreq<RepositoryInfo>> getPopularSources(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation.
		checkAuthorization(authKey);
		return queryManager.getPopularSources(number, 0);
	}

	/**
	 * This method returns related queries for a query.
	 * 
	 * @param authKey
	 * @param query
	 * @param max
	 * @param excludeQuery
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getRelatedQueries
	 */
	public List<QueryMetadata> getRelatedQueries(String authKey, String query, int max, boolean excludeQuery) throws AuthorizationException {
		// Query normalisation is done by QueryManager, not here.
		checkAuthorization(authKey);
		return queryManager.getRelatedQueries(query, max, excludeQuery);
	}

	/**
	 * This method returns descriptive tags representing terms of art.
	 * 
	 * @param authKey
	 * @param uri
	 * @return
	 * @throws AuthorizationException
	 * @see ExternalQueryManagerService#getTags
	 */
	public List<TermFreq> getTags(String authKey, String uri) throws AuthorizationException {
		// The uri is passed through unchanged.
		checkAuthorization(authKey);
		return queryManager.getTags(uri);
	}

	/**
	 * List of aggregated unsatisfied query executions.
	 *  
	 * @param authKey
	 * @param number
	 * @return
	 * @see ExternalQueryManagerService#getUnsatisfiedQueriesAggregations
	 */
	public List<InformationNeedSet> getUnsatisfiedQueriesAggregations(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation.
		checkAuthorization(authKey);
		return queryManager.getUnsatisfiedQueriesAggregations(number);
	}

	/**
	 * Unsatisfied queries with few hits.
	 * 
	 * @see ExternalQueryManagerService#getUnsatisfiedQueriesWithFewHits
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithFewHits(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation.
		checkAuthorization(authKey);
		return queryManager.getUnsatisfiedQueriesWithFewHits(number, 0);
	}

	/**
	 * Queries in which result items were clicked on many different clicks.
	 * 
	 * @see ExternalQueryManagerService#getUnsatisfiedQueriesWithManyDifferentClicks
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithManyDifferentClicks(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation.
		checkAuthorization(authKey);
		return queryManager.getUnsatisfiedQueriesWithManyDifferentClicks(number);
	}

	/**
	 * Queries where users navigate much among result pages without any clicks.
	 * 
	 * @see ExternalQueryManagerService#getUnsatisfiedQueriesWithMuchBrowsing
	 */
	public List<QueryMetadata> getUnsatisfiedQueriesWithMuchBrowsing(String authKey, int number) throws AuthorizationException {
		// Authorization first, then delegation.
		checkAuthorization(authKey);
		return queryManager.getUnsatisfiedQueriesWithMuchBrowsing(number);
	}

	/*
	 * 
	 * private methods
	 * 
	 */

	/**
	 * Check if client authorizes with right key
	 * 
	 * @param key
	 * @throws AuthorizationException, thrown when authorization fails
	 */
	private void checkAuthorization(String key) throws AuthorizationException {
		// The configured key is read on every call, so a change in the config is seen without a
		// restart.
		try {
			// key.equals is called on the client value, so a null authKey throws
			// NullPointerException rather than AuthorizationException.
			if (!key.equals(ConfigInfoParser.getInstance().getAuthKey())) {
				// The rejected key is echoed back in the exception message.
				throw new AuthorizationException("The autentication Key (authKey) '" + key + "' specified in your Client is not correct for the MiriDor IS Backend instance in use.");
			}
		} catch (FileException e) {
			// A failure reading the configuration file is reported to the client as an
			// authorization failure.
			throw new AuthorizationException(e);
		}
	}

}
