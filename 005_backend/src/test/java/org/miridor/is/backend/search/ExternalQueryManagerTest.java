/*
 * Calls ExternalQueryManager over a query manager from the search test support. It first calls
 * every interface method reflectively with a wrong key, and each must fail with
 * AuthorizationException. It then uses the configured key to log one query and one click and reads
 * them back through the answering methods. A random number in the query, the URL and the
 * repository id keeps other runs' log entries from matching.
 */
package org.miridor.is.backend.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.miridor.is.api.ExternalQueryManagerService;
import org.miridor.is.api.data.Click;
import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.EntityFreq;
import org.miridor.is.api.data.Indexable;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.data.TermFreq;
import org.miridor.is.api.exception.AuthorizationException;
import org.miridor.is.backend.util.ConfigInfoParser;

/**
 * Outside clients of the query log: every call checks the configured key, then answers from the log.
 */
public class ExternalQueryManagerTest {

	@Test
	public void checksTheKeyThenAnswersFromTheQueryLog() throws Exception {
		ExternalQueryManager eqm = new ExternalQueryManager();
		eqm.setQueryManagerService(SearchTestSupport.queryManager());
		// The external service checks against the key from the program's configuration.
		String key = ConfigInfoParser.getInstance().getAuthKey();
		ClientInfo ci = SearchTestSupport.client(key, "all");
		int n = SearchTestSupport.number();
		String query = "external" + n, url = "http://external.example/" + n;
		Click c = new Click();
		c.setQuery(query);
		c.setUrl(url);
		c.setPosition(2);
		c.setRepositoryId(n);

		// Each interface method takes the key first. The other arguments are filled by parameter
		// type: int, boolean, String and Click get fixed values, and any other type gets the
		// ClientInfo.
		for (Method m : ExternalQueryManagerService.class.getMethods()) {
			Object[] args = new Object[m.getParameterTypes().length];
			args[0] = key + "wrong";
			for (int i = 1; i < args.length; i++) {
				Class<?> t = m.getParameterTypes()[i];
				args[i] = t == int.class ? 1 : t == boolean.class ? true : t == String.class ? query : t == Click.class ? c : ci;
			}
			try {
				// Method.invoke wraps whatever the method throws in InvocationTargetException, so
				// the cause is checked; a normal return fails the test.
				m.invoke(eqm, args);
				fail(m.getName() + " answers a wrong key");
			} catch (InvocationTargetException e) {
				assertTrue(m.getName(), e.getCause() instanceof AuthorizationException);
			}
		}

		eqm.addQuery(key, ci, 5, 10, 0, query, "");
		eqm.addClick(key, ci, c);
		assertTrue(eqm.check(key));
		assertEquals(1, eqm.getInformationNeed(key, query).getResultClicks());
		assertTrue(eqm.getPopularQueries(key, 100000).contains(new TermFreq(query, 1)));
		eqm.addQuery(key, ci, 5, 10, 0, query + " again", "");
		// Both logged queries relate with a limit of 10 and one with a limit of 1. With the flag
		// set, only the query with " again" is returned, not the query itself.
		assertEquals(2, eqm.getRelatedQueries(key, query, 10, false).size());
		assertEquals(1, eqm.getRelatedQueries(key, query, 1, false).size());
		assertEquals(1, eqm.getRelatedQueries(key, query, 10, true).size());
		assertEquals(query + " again", eqm.getRelatedQueries(key, query, 10, true).get(0).getNeedString());
		// The clicked URL is tagged once with the query it was clicked from.
		assertTrue(eqm.getTags(key, url).contains(new TermFreq(query, 1)));
		boolean result = false, source = false;
		for (EntityFreq<Indexable> e : eqm.getPopularResults(key, 100000))
			result |= e.getEntity().getUri().equals(url);
		// The click's repository id n must appear as a popular source with frequency 1.
		for (EntityFreq<RepositoryInfo> e : eqm.getPopularSources(key, 100000))
			source |= e.getEntity().getRepoId() == n && e.getFreq() == 1;
		assertTrue(result && source);
	}
}
