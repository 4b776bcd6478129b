/*
 * Command-line tool that fills the query database from a tab-separated log file and times the read
 * queries of QueryManagerDBPersistence. main parses flags into the static switches, builds one
 * persistence object, then runs insertData and runPerformanceTest in that order, so a run given
 * both flags measures queries over the freshly loaded data. With --createdummydb the database
 * lives under a separate relative folder that is closed and deleted at the end.
 */
package org.miridor.is.backend.search;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.miridor.is.backend.util.Path;

public class QueryManagerDBPersistenceTestUtil {

	private static final Logger logger = LoggerFactory.getLogger(QueryManagerDBPersistenceTestUtil.class);

	/**
	 * All switches start false, so a run without arguments only opens the database and does
	 * nothing else.
	 */
	private static boolean INSERT_DATA = false;
	private static boolean RUN_PERFORMANCE_TEST = false;
	private static boolean CREATE_DUMMY_DB = false;

	// program argument: --logfilelocation $HOME/twis/data.txt
	private static String LOG_FILE_LOCATION = System.getProperty("user.home") + File.separator + "twis" + File.separator + "data.txt";
	/**
	 * Relative path; deleteDummyDB resolves it through Path.getPath before deleting.
	 */
	private static String RELATIV_DUMMY_DB_LOCATION = "userdata/testDB/";

	private static String INSERT_DATA_FLAG = "--insertdata";
	private static String LOG_FILE_FLAG = "--logfilelocation";
	private static String CREATE_DUMMY_DB_FLAG = "--createdummydb";
	private static String RUN_PERFORMANCE_TEST_FLAG = "--performancetest";

	public static void main(String[] args) throws Exception {

		/* get run args */
		if (args != null) {
			boolean updateLogFileLocation = false;

			for (String arg : args) {
				if (INSERT_DATA_FLAG.equals(arg))
					INSERT_DATA = true;
				else if (LOG_FILE_FLAG.equals(arg))
					updateLogFileLocation = true;
				else {
					// The argument right after --logfilelocation becomes the path unless it is
					// --insertdata, which is matched first: with --logfilelocation --insertdata
					// a.txt, insertion is switched on and a.txt becomes the path, while
					// --logfilelocation --performancetest takes --performancetest itself as the
					// path.
					if (updateLogFileLocation) {
						LOG_FILE_LOCATION = arg;
						updateLogFileLocation = false;
					} else if (RUN_PERFORMANCE_TEST_FLAG.equals(arg)) {
						RUN_PERFORMANCE_TEST = true;
					} else if (CREATE_DUMMY_DB_FLAG.equals(arg)) {
						CREATE_DUMMY_DB = true;
					}
				}
			}
		}

		QueryManagerDBPersistence qmdb = null;
		if (CREATE_DUMMY_DB)
			qmdb = new QueryManagerDBPersistence(RELATIV_DUMMY_DB_LOCATION);
		else
			qmdb = new QueryManagerDBPersistence();

		if (INSERT_DATA) {
			logger.info("inserting aol dummy data for DB performance testing ...");
			insertData(qmdb);
			logger.info("...done");
		}

		if (RUN_PERFORMANCE_TEST) {
			logger.info("running Hsql database performance test ...");
			runPerformanceTest(qmdb);
			logger.info("...done");
		}

		// The connection is closed before the dummy database folder is deleted; deleteDummyDB
		// reports the outcome in the log.
		if (CREATE_DUMMY_DB) {
			qmdb.closeConnection();
			deleteDummyDB();
		}
	}

	private static void deleteDummyDB() {
		try {
			// delte dummy Test DB if exist !
			File dbFolder = new File(Path.getPath(RELATIV_DUMMY_DB_LOCATION));
			deleteFiles(dbFolder);
			// Success is judged by whether the folder still exists afterwards, because deleteFiles
			// ignores the results of File.delete.
			if (!dbFolder.exists())
				logger.info("Delted Dummy Test data base at '" + dbFolder.getCanonicalPath() + "'");
			else
				logger.warn("Could NOT delte Dummy Test data base at '" + dbFolder.getCanonicalPath() + "'");

		} catch (Exception e) {
			// Any exception, including one thrown from deleteFiles, is only logged, so main still
			// ends normally.
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Deletes the file, or the directory with everything inside it.
	 * @param file
	 * @throws Exception 
	 */
	private static void deleteFiles(File file) throws Exception {
		// Children are removed before the directory itself because File.delete does not remove a
		// non-empty directory; each child goes through deleteFiles again, which deletes plain
		// files and empties subfolders first.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				if (file.isDirectory())
					deleteFiles(f);
				else
					f.delete();
			}
			file.delete();
		} else
			file.delete();
	}

	private static void insertData(QueryManagerPersistence qm) {
		logger.info("Reading data to generate Query & Click Log from '" + LOG_FILE_LOCATION + "'");
		try {
			// A missing or unreadable file throws here and is caught at the bottom, logged, and
			// nothing is inserted.
			List<LogEntry> logEntries = LogReader.getLogEntries(LOG_FILE_LOCATION);
			if (logEntries != null) {
				if (logEntries.size() > 0) {
					logger.debug("importing " + logEntries.size() + " LogEntries into DB ...");
					int qc = 0, cc = 0;
					for (LogEntry le : logEntries) {
						// Query and click are inserted separately and failures are swallowed, so
						// one failing insert stops neither the other nor later entries; qc and cc
						// count only successes and can differ from each other and from the entry
						// count.
						try {
							qm.addQuery(LogReader.getQueryMetadata(le));
							qc++;
						} catch (Exception e) {
							// TODO: handle exception
						}
						try {
							qm.addClick(LogReader.getClickMetadata(le));
							cc++;
						} catch (Exception e) {
							// TODO: handle exception
						}
					}
					logger.debug("added " + qc + " queries and " + cc + " clicks to the DB");
				} else {
					logger.debug("logEntries.size()==0");
				}
			} else {
				logger.debug("logEntries==null");
			}
		} catch (Exception e) {
			logger.error("Error when trying to enter dummy Data Into Query DB!", e);
		}
	}

	/**
	 * Each call is timed with wall-clock milliseconds divided by 1000.0, so 1250 ms is logged as
	 * 1.25 seconds; the returned results are discarded.
	 */
	private static void runPerformanceTest(QueryManagerDBPersistence qm) {

		/* TESTS */
		long start = System.currentTimeMillis();
		qm.getInformationNeed("test");
		logger.info("Calling QueryManagerDBPersistence.getInformationNeed(\"test\") took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getPopularQueries(10, 0);
		logger.info("Calling QueryManagerDBPersistence.getPopularQueries(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getPopularResults(10, 0);
		logger.info("Calling QueryManagerDBPersistence.getPopularResults(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getPopularSources(10, 0);
		logger.info("Calling QueryManagerDBPersistence.getPopularSources(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getRelatedQueries("test", 23, true);
		logger.info("Calling QueryManagerDBPersistence.getRelatedQueries(\"test\",23,true) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getTags("http://www.google.de");
		logger.info("Calling QueryManagerDBPersistence.getTags(\"http://www.google.de\") took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getUnsatisfiedQueriesAggregations(10);
		logger.info("Calling QueryManagerDBPersistence.getUnsatisfiedQueriesAggregations(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getUnsatisfiedQueriesWithFewHits(10, 0);
		logger.info("Calling QueryManagerDBPersistence.getUnsatisfiedQueriesWithFewHits(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getUnsatisfiedQueriesWithManyDifferentClicks(10);
		logger.info("Calling QueryManagerDBPersistence.getUnsatisfiedQueriesWithManyDifferentClicks(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		start = System.currentTimeMillis();
		qm.getUnsatisfiedQueriesWithMuchBrowsing(10);
		logger.info("Calling QueryManagerDBPersistence.getUnsatisfiedQueriesWithMuchBrowsing(10) took '" + ((System.currentTimeMillis() - start) / 1000.0) + "' seconds");

		/* TESTS end */
	}
}
