package org.miridor.is.backend.crawl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.miridor.is.api.data.RepositoryLog;
import org.miridor.is.backend.crawl.aperture.crawler.CrawlerFactory;
import org.miridor.is.backend.repo.RepositoryManager;
import org.miridor.is.backend.util.Path;
import org.semanticdesktop.aperture.crawler.Crawler;
import org.semanticdesktop.aperture.crawler.CrawlerHandler;
import org.semanticdesktop.aperture.crawler.ExitCode;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Subversion crawls of the three srcTypes as AdapterServer runs them, each on a repository of its
 * own that SVNKit makes and commits to.
 */
public class SvnCrawlTest extends CrawlTestSupport {

	@Test
	public void checkOutCrawler() throws Exception {
		crawlCommitAndCrawl("svn");
	}

	@Test
	public void inMemoryCrawler() throws Exception {
		crawlCommitAndCrawl("svnmem");
	}

	@Test
	public void clientAdapterCrawler() throws Exception {
		crawlCommitAndCrawl("svnadapter");
	}

	@Test
	public void aWrongRepositoryURLEndsEachCrawlerFatally() throws Exception {
		int id = newId();
		String[] srcTypes = { "svn", "svnmem", "svnadapter" };
		// No repository is ever created at this path, so every crawler fails to open it.
		String wrong = "file://" + tmp.getRoot().getPath() + "/none";
		writeConfiguration(repo(id, srcTypes[0], wrong, "") + repo(id + 1, srcTypes[1], wrong, "")
				+ repo(id + 2, srcTypes[2], wrong, ""), "");
		for (int i = 0; i < 3; i++) {
			// The crawler is built directly rather than through crawl, so its exit code can be
			// seen.
			Crawler crawler = new CrawlerFactory().get(new RepositoryManager().getRepositoryInfo(id + i));
			final ExitCode[] exit = new ExitCode[1];
			// The proxy returns null for every call. A handler method with a primitive return type
			// would throw here, so the crawlers may only reach methods returning void or objects.
			crawler.setCrawlerHandler((CrawlerHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { CrawlerHandler.class }, (proxy, method, args) -> {
						if (method.getName().equals("crawlStopped")) {
							// The exit code is the second argument of crawlStopped.
							exit[0] = (ExitCode) args[1];
						}
						return null;
					}));
			crawler.crawl();
			assertEquals(srcTypes[i], ExitCode.FATAL_ERROR, exit[0]);
		}
	}

	/**
	 * Crawls the trunk of a repository, three files in two folders of two commits by two authors,
	 * again with no change, and again after a commit that changes one, deletes one and adds one at
	 * the top; for svnmem and svnadapter then after a change whose content first fails to be read,
	 * and after a commit without date.
	 */
	private static void crawlCommitAndCrawl(String srcType) throws Exception {
		int id = newId();
		File dir = tmp.newFolder(srcType);
		FSRepositoryFactory.setup();
		// Revision properties are enabled so that the date can be removed further down.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(dir, "repo"), true, false).appendPath("trunk",
				false);
		SVNClientManager client = SVNClientManager.newInstance();
		// The trunk is revision 1, so the two commits below are revisions 2 and 3.
		client.getCommitClient().doMkDir(new SVNURL[] { url }, "trunk");
		File wc = new File(dir, "wc");
		client.getUpdateClient().doCheckout(url, wc, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		commit(wc, "alice", "docs/a.txt", "alpha aardvark", "docs/b.txt", "beta okapi");
		commit(wc, "bob", "src/Hello.java", "package zoo;\npublic class Hello {\n\tvoid quokka() {\n\t}\n}\n");
		writeConfiguration(repo(id, srcType, url.toString(), ""), crawlInfo(id, id));
		String a = id(srcType, id, url, "docs/a.txt"), b = id(srcType, id, url, "docs/b.txt");
		String java = id(srcType, id, url, "src/Hello.java"), top = id(srcType, id, url, "top.txt");

		RepositoryLog first = crawl(id).get(0);
		assertEquals(new HashSet<String>(Arrays.asList(a, b, java)), new HashSet<String>(first.getAddedFiles()));
		assertTrue(doc(a).get("content").contains("aardvark"));
		assertEquals("twis/java", doc(java).get("mimetype"));
		if (srcType.equals("svnmem")) { // author, commit message and revision are words of their own
			// These are the author, the commit message "by alice" and revision 2.
			assertTrue(doc(a).get("content"), doc(a).get("content").endsWith("aardvark alice by alice 2"));
		}

		RepositoryLog second = crawl(id).get(1);
		// All three files are unchanged.
		assertEquals(3, second.getFileSummary().getNoop());
		assertEquals(Collections.emptyList(), second.getAddedFiles());
		assertEquals(Collections.emptyList(), second.getRemovedFiles());
		assertTrue(doc(b).get("content").contains("okapi"));

		// This one commit changes a.txt, deletes b.txt and adds top.txt.
		commit(wc, "alice", "docs/a.txt", "alpha aardvark, changed", "docs/b.txt", null, "top.txt", "top tapir");
		RepositoryLog third = crawl(id).get(2);
		assertEquals(Arrays.asList(a), third.getUpdatedFiles());
		assertEquals(Arrays.asList(b), third.getRemovedFiles());
		assertEquals(Arrays.asList(top), third.getAddedFiles());
		assertTrue(doc(a).get("content").contains("changed"));
		assertTrue(doc(top).get("content").contains("tapir"));
		assertNull(doc(b));

		if (!srcType.equals("svn")) { // a file whose content cannot be read is read again at the next crawl
			commit(wc, "bob", "top.txt", "top tapir wombat");
			SVNRepository repository = SVNRepositoryFactory.create(url);
			// Revisions 0 to 999 lie in shard 0 of the repository's revs folder.
			File rev = new File(dir, "repo/db/revs/0/" + repository.getLatestRevision());
			byte[] good = Files.readAllBytes(rev.toPath());
			rev.setWritable(true);
			// ISO-8859-1 maps each byte to one char and back, and the replacement keeps the
			// length. Only the content read fails, not the revision itself.
			Files.write(rev.toPath(), new String(good, StandardCharsets.ISO_8859_1).replace("wombat", "wombaX")
					.getBytes(StandardCharsets.ISO_8859_1));
			crawl(id);
			// The bytes are restored; the next crawl must read the file again, since the failed
			// read left it unrecorded.
			Files.write(rev.toPath(), good);
			crawl(id);
			assertTrue(doc(top).get("content").contains("wombat"));

			commit(wc, "bob", "top.txt", "top tapir wombat quokka"); // a commit without date
			// A null value deletes svn:date. This needs the revision properties enabled when the
			// repository was created.
			repository.setRevisionPropertyValue(repository.getLatestRevision(), SVNRevisionProperty.DATE, null);
			crawl(id);
			assertTrue(doc(top).get("content").contains("quokka"));
		}
	}

	/** Writes the files of the text given after each path, deletes those given null, and commits. */
	private static void commit(File wc, String author, String... pathsAndTexts) throws Exception {
		SVNClientManager client = SVNClientManager.newInstance(null,
				SVNWCUtil.createDefaultAuthenticationManager(author, "".toCharArray()));
		// Paths and texts come in pairs; an odd count throws on the missing text.
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File f = new File(wc, pathsAndTexts[i]);
			if (pathsAndTexts[i + 1] == null) {
				client.getWCClient().doDelete(f, false, false);
			} else {
				write(f.getPath(), pathsAndTexts[i + 1]);
			}
		}
		// Forced add over the whole working copy, so new files are added while versioned ones do
		// not fail.
		client.getWCClient().doAdd(wc, true, false, false, SVNDepth.INFINITY, false, false);
		client.getCommitClient().doCommit(new File[] { wc }, false, "by " + author, null, null, false, false,
				SVNDepth.INFINITY);
		client.dispose();
	}

	/** The id each crawler gives a file: its checkout's file URI, its URL, or "urn:svn:" and its URL. */
	private static String id(String srcType, int repoId, SVNURL url, String path) throws Exception {
		if (srcType.equals("svn")) {
			// The svn crawler checks out into userdata/cache/<repoId> below the URL's path.
			return new File(Path.getPath("userdata/cache/" + repoId) + url.getPath() + "/" + path).toURI().toString();
		}
		return (srcType.equals("svnadapter") ? "urn:svn:" : "") + url + "/" + path;
	}
}
