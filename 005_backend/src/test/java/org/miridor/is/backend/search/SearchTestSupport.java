package org.miridor.is.backend.search;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.api.exception.RepositoryNotFoundException;
import org.miridor.is.api.osgi.RepositoryService;
import org.miridor.is.backend.session.SessionManagerImpl;

/**
 * Items, clients and repositories for the search tests, which share the home (index and query log)
 * with other tests and so use numbers of their own.
 */
public class SearchTestSupport {

	private static QueryManager queryManager;

	/**
	 * The query manager, one per program as in the web application: a second one on the same database
	 * would have the database shut under it when the first is finalized.
	 */
	public static synchronized QueryManager queryManager() {
		if (queryManager == null) {
			queryManager = new QueryManager();
			queryManager.setSessionManager(new SessionManagerImpl());
		}
		return queryManager;
	}

	/**
	 * A number of its own for repository ids, words and client addresses.
	 */
	public static int number() {
		return 100000 + new Random().nextInt(800000);
	}

	/**
	 * A client as the web front end describes its users: host address, German locale, English default.
	 */
	public static ClientInfo client(String authKey, String group) {
		return new ClientInfo("test", "1", "localhost", "test", "10.9." + number(), Locale.GERMAN, Locale.ENGLISH, authKey,
				group);
	}

	public static KnowledgeArtifact item(String label, int repo, String source, String mimetype, String scope, int year,
			int pages, long size, String content) {
		KnowledgeArtifact ka = new KnowledgeArtifact();
		ka.setId("search:" + repo + ":" + label);
		ka.setUri("file:/" + repo + "/" + label);
		ka.setLabel(label);
		ka.setContent(content);
		ka.setSource(source);
		ka.setMimetype(mimetype);
		ka.setRepository(repo);
		ka.setScope(scope);
		Calendar c = Calendar.getInstance();
		c.set(year, Calendar.JUNE, 1);
		ka.setChanged(c.getTime());
		ka.setPages(pages);
		ka.setSize(size);
		return ka;
	}

	public static RepositoryInfo repository(int id, String name, String srcType, String group) {
		RepositoryInfo ri = new RepositoryInfo();
		ri.setRepoId(id);
		ri.setRepoName(name);
		ri.setSrcType(srcType);
		ri.setGroup(group);
		return ri;
	}

	/**
	 * A repository service that knows only the given repositories and, like RepositoryManager, throws
	 * for any other id.
	 */
	public static RepositoryService repositories(final RepositoryInfo... known) {
		return (RepositoryService) Proxy.newProxyInstance(SearchTestSupport.class.getClassLoader(),
				new Class<?>[] { RepositoryService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						if (method.getName().equals("getRepositories"))
							return Arrays.asList(known);
						if (method.getName().equals("getDefaultContributionURL"))
							return "http://contribute.example/";
						if (method.getName().equals("getDefaultInCommingFilePath"))
							return "/srv/incoming";
						for (RepositoryInfo ri : known) {
							if (ri.getRepoId() == (Integer) args[0])
								return ri;
						}
						throw new RepositoryNotFoundException("Repository with id: " + args[0] + " NOT found!");
					}
				});
	}

	/**
	 * Index writes are queued and carried out by the index thread; wait until it has finished.
	 */
	public static void waitForIndexThread() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				running |= t.getName().equals("Index Thread") && t.isAlive();
			if (!running)
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("index thread still running");
	}
}
