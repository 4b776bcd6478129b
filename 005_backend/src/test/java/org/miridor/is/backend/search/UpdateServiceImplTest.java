/*
 * Checks that addFeedback files an issue with the configured project on a local issue server. The
 * test writes a config file pointing at the server's port, clears the cached parser so the file is
 * read anew, calls the service and reads the server's project file back. The shipped file bytes
 * and the parser instance are restored in finally.
 */
package org.miridor.is.backend.search;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.miridor.is.backend.util.ConfigInfoParser;
import org.miridor.is.backend.util.Path;
import org.miridor.is.stubs.StandInServer;

/**
 * Feedback is filed as an issue on the Jira server that config.xml names (the stand-in server here).
 */
public class UpdateServiceImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addFeedbackCreatesAnIssueInTheConfiguredJiraProject() throws Exception {
		File data = tmp.newFolder();
		write(new File(data, "login.properties"), "user=alice\npassword=secret\n");
		write(new File(data, "jira.xml"), "<jira><project><key>FB</key><name>Feedback</name></project></jira>");
		// Port 0 is passed; the port actually used is read back from the server.
		StandInServer server = new StandInServer(data, 0);
		File config = new File(Path.getPath("userdata/conf/config.xml"));
		byte[] shipped = Files.readAllBytes(config.toPath());
		Field parsed = ConfigInfoParser.class.getDeclaredField("configInfoParser");
		parsed.setAccessible(true);
		Object shippedParsed = parsed.get(null);
		try {
			write(config, "<config><jiraurl>http://127.0.0.1:" + server.getPort() + "</jiraurl><jirauser>alice</jirauser>"
					+ "<jirapassword>secret</jirapassword><jiraproject>FB</jiraproject></config>");
			// Clearing the static instance keeps the earlier parsed configuration from being
			// reused.
			parsed.set(null, null);
			new UpdateServiceImpl().addFeedback(SearchTestSupport.client("key", "all"), "Ann", "ann@example.org",
					"No hits for umlauts");
			String jira = new String(Files.readAllBytes(new File(data, "jira.xml").toPath()), StandardCharsets.UTF_8);
			// FB-1 is the first issue of project FB on the freshly seeded server.
			assertTrue(jira, jira.contains("<key>FB-1</key>"));
			assertTrue(jira, jira.contains("No hits for umlauts"));
		} finally {
			Files.write(config.toPath(), shipped);
			parsed.set(null, shippedParsed);
			server.stop();
		}
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
