package org.miridor.is.backend.search;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.miridor.is.api.data.ClientInfo;
import org.miridor.is.api.data.KnowledgeArtifact;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.session.SessionManagerImpl;

/**
 * Items, clients and repositories for the search tests, which share the home (index and query log)
 * with other tests and so use numbers of their own.
 */
public class SearchTestSupport {

	/**
	 * Built on first use by queryManager().
	 */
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
		// From 100000 to 899999. Numbers are random, so two calls may still meet, though rarely.
		return 100000 + new Random().nextInt(800000);
	}

	/**
	 * A client as the web front end describes its users: host address, German locale, English default.
	 */
	public static ClientInfo client(String authKey, String group) {
		// Each client gets an address of its own, such as "10.9.345678", so that users counted by
		// address stay apart.
		return new ClientInfo("test", "1", "localhost", "test", "10.9." + number(), Locale.GERMAN, Locale.ENGLISH, authKey,
				group);
	}

	public static KnowledgeArtifact item(String label, int repo, String source, String mimetype, String scope, int year,
			int pages, long size, String content) {
		KnowledgeArtifact ka = new KnowledgeArtifact();
		// The id "search:" + repo + ":" + label lets a test delete exactly its own items.
		ka.setId("search:" + repo + ":" + label);
		ka.setUri("file:/" + repo + "/" + label);
		ka.setLabel(label);
		ka.setContent(content);
		ka.setSource(source);
		ka.setMimetype(mimetype);
		ka.setRepository(repo);
		ka.setScope(scope);
		Calendar c = Calendar.getInstance();
		// 1 June of the given year, at the current time of day.
		c.set(year, Calendar.JUNE, 1);
		ka.setChanged(c.getTime());
		ka.setPages(pages);
		ka.setSize(size);
		return ka;
	}

	/**
	 * A repositoryInfo element of repo_config.xml.
	 */
	public static String repository(int id, String name, String srcType, String group) {
		return "<repositoryInfo><repoId>" + id + "</repoId><repoName>" + name + "</repoName><srcType>" + srcType
				+ "</srcType><group>" + group + "</group></repositoryInfo>";
	}

	/**
	 * The RepositoryManager over a repo_config.xml of its own holding the given repositories and default
	 * contribution URL and incoming path. Its list is static: the last one built serves every instance.
	 */
	public static RepositoryManager repositories(String... repositoryInfos) throws Exception {
		File conf = File.createTempFile("repo_config", ".xml");
		// The file is removed when the program ends.
		conf.deleteOnExit();
		// The default contribution URL and incoming path are fixed here. Only the repository
		// elements vary.
		Files.write(conf.toPath(), ("<repo_config><defaultContributionURL>http://contribute.example/</defaultContributionURL>"
				+ "<defaultIncomingFilePath>/srv/incoming</defaultIncomingFilePath>" + String.join("", repositoryInfos)
				+ "</repo_config>").getBytes("UTF-8"));
		return new RepositoryManager(conf.getPath());
	}
}
