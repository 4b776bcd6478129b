package org.miridor.is.backend.crawl.logging;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.miridor.is.api.exception.FileException;
import org.miridor.is.backend.util.Path;

/**
 * The creation class of the Apache Log4j loggers for each crawler essentially.
 * The implements each Log4j object as slf4j's Logger Object so the application
 * is insulated from the logging decision.
 * 
 * @see LogAdapter
 * 
 */
public class CrawlLogger {

	/**
	 * The Logging object
	 */
	private static Logger fileLogger;

	/** The slf4j logging object wrapped by the LogAdapter. */
	private static org.slf4j.Logger slf4jLogger;

	/** The path string to the log folder */
	protected static String BASE_LOG_FOLDER = "logs/";

	/** The name of the file in-use for crawl info logging */
	protected static String INFO_LOG_FILE_NAME = BASE_LOG_FOLDER + "crawl.log";

	/** The name of the file in-use for crawl error logging */
	protected static String ERROR_LOG_FILE_NAME = BASE_LOG_FOLDER
			+ "crawlError.log";

	/** The date pattern before evaluation the new log file should be created */
	protected static String DATE_PATTERN = "'.'yyyy-MM-dd";

	/** The layout of the log */
	protected static Layout layout = new PatternLayout(
			"%d{ISO8601} [%t] %p %c %x - %m%n");

	/**
	 * Get the logger based on the source of the logging. Now by default
	 * write to two log files.
	 * 
	 * @param source
	 * @return
	 */
	public static org.slf4j.Logger getLogger(String source) {

		// Each call points the shared file logger at the given name and returns the single static
		// adapter, so earlier callers keep a logger bound to whatever name was set last.
		setupCrawlLogger(source);

		// Set up again only if creation failed the first time and left the adapter null.
		if (slf4jLogger == null) {
			setupCrawlLogger(source);
		}

		return slf4jLogger;
	}

	/**
	 * Setup the crawl logging based on the class object that's logging the
	 * information.
	 * 
	 * 
	 * @param clazz
	 * @return
	 */
	public static org.slf4j.Logger getLogger(Class<?> clazz) {
		setupCrawlLogger(clazz.getName());

		if (slf4jLogger == null) {
			setupCrawlLogger(clazz.getName());
		}

		return slf4jLogger;
	}

	/**
	 * Called by getLogger methods to create the file storage.
	 * 
	 * @param source
	 *            name
	 */
	private static void setupCrawlLogger(String sourcename) {

		// A new log4j logger is configured only when the name differs from the last one; repeating
		// the same name adds no appenders.
		if (fileLogger == null) {
			fileLogger = Logger.getLogger(sourcename);
			createLogger();
		} else if (!fileLogger.getName().equals(sourcename)) {
			fileLogger = Logger.getLogger(sourcename);
			createLogger();
		}
	}

	/**
	 * Create the logger for the said state.
	 * 
	 * @return
	 */
	private static void createLogger() {
		try {

			// A logger set up before for this name keeps its two appenders; only its adapter is made.
			if (fileLogger.getAllAppenders().hasMoreElements()) {
				slf4jLogger = new LogAdapter(fileLogger);
				return;
			}

			// Info file takes every level; the error file below takes only ERROR and above, so
			// errors go to both files.
			DailyRollingFileAppender infoAppender = new DailyRollingFileAppender(
					layout, Path.getPath(INFO_LOG_FILE_NAME), DATE_PATTERN);
			infoAppender.setThreshold(Level.ALL);
			fileLogger.addAppender(infoAppender);

			DailyRollingFileAppender errorAppender = new DailyRollingFileAppender(
					layout, Path.getPath(ERROR_LOG_FILE_NAME), DATE_PATTERN);
			errorAppender.setThreshold(Level.ERROR);
			fileLogger.addAppender(errorAppender);

			// Only reached when both appenders were created; on a file error the adapter keeps its
			// previous value, which may be null.
			slf4jLogger = new LogAdapter(fileLogger);

		} catch (FileException e) {
			// Setup errors are printed rather than thrown, so getLogger may return null if the
			// first setup fails.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
