package org.miridor.is.backend.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import org.junit.Test;
import org.miridor.is.backend.util.Path;

/**
 * The command run as its script runs it, on a database of its own that it fills from a log file,
 * times and deletes.
 */
public class QueryManagerDBPersistenceTestUtilTest {

	@Test
	public void fillsTimesAndDeletesADummyDatabase() throws Exception {
		File log = File.createTempFile("querylog", ".txt");
		FileWriter w = new FileWriter(log);
		// A full line, a line whose date does not parse, and a line with user and query only.
		w.write("u1\ta test query\t24.12.2009 18:30\t1\thttp://example.org/1\n"
				+ "u2\tanother test\tno date\t2\thttp://example.org/2\n" + "u3\tkoala\n");
		w.close();

		// A program of its own, with the running Java and class path. Debug logging for the search
		// package makes the counts below appear in the output.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dorg.slf4j.simpleLogger.log.org.miridor.is.backend.search=debug", "-cp", System.getProperty("java.class.path"),
				QueryManagerDBPersistenceTestUtil.class.getName(), "--createdummydb", "--insertdata", "--logfilelocation",
				log.getPath(), "--performancetest").redirectErrorStream(true).start();
		String out = read(p.getInputStream());
		// The output serves as the message, so a failure shows what the command printed.
		assertEquals(out, 0, p.waitFor());
		log.delete();

		assertTrue(out, out.contains("added 3 queries and 3 clicks to the DB"));
		// the timed calls read the rows back, e.g. the related queries for "test"
		assertTrue(out, out.contains("found 2 related queries for query 'test'"));
		// Ten timed calls, each reporting its time in seconds.
		assertEquals(out, 10, out.split("seconds").length - 1);
		// The dummy database is gone after the run.
		assertFalse(new File(Path.getPath("userdata/testDB/")).exists());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toString();
	}
}
