package org.miridor.is.frontend.jsf.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.miridor.is.frontend.jsf.support.WebTestSupport.N;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.miridor.is.api.data.RepositoryInfo;
import org.miridor.is.backend.repo.RepositoryInfoParser;
import org.miridor.is.backend.repo.RepositoryManager;

/**
 * The repository service as the web application joins it: connection tests of a repository of the test's
 * own, which its crawls then find unchanged, and an update that keeps every setting in repo_config.xml.
 */
public class RepositoryServiceTest {

	@Test
	public void connectionTestsAndUpdateKeepTheRepository() throws Exception {
		RepositoryManager rm = WebTestSupport.get("crawl.jsf").bean("repositoryManager");
		File folder = Files.createTempDirectory("repo" + N).toFile();
		Files.write(new File(folder, "r.txt").toPath(), "reached".getBytes());
		RepositoryInfo ri = new RepositoryInfo();
		// N + 1 keeps this repository apart from the repository N of WebTestSupport.
		ri.setRepoId(N + 1);
		ri.setSrcType("filesystem");
		ri.setConnectURL(folder.getPath());
		ri.setMaxSizeBytes(1000);
		ri.addParam("extract_archive_contents", "false");
		ri.addMimeType2Add("image/jpeg");
		ri.addMimeType2Remove("text/html");
		rm.addRepositoryInfo(ri);
		try {
			assertTrue(rm.testConnection(N + 1));
			assertFalse(rm.getRepositoryInfo(N + 1).isConnectionTest()); // a crawl then keeps its access data
			// A folder that does not exist must fail the connection test.
			ri.setConnectURL(folder + "/missing");
			assertFalse(rm.testConnection(N + 1));

			rm.updateRepositoryInfo(ri);
			RepositoryInfo written = null;
			// Read back from repo_config.xml itself; the last entry with the id wins.
			for (RepositoryInfo r : RepositoryInfoParser.parse())
				written = r.getRepoId() == N + 1 ? r : written;
			assertEquals(1000, written.getMaxSizeBytes());
			assertEquals("false", written.getParam("extract_archive_contents"));
			assertEquals(Arrays.asList("image/jpeg"), written.getMimeTypes2Add());
			assertEquals(Arrays.asList("text/html"), written.getMimeTypes2Remove());
		} finally {
			// Takes the repository out of repo_config.xml again.
			rm.removeRepositoryInfo(ri);
		}
	}
}
