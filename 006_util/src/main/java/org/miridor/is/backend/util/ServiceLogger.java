/*
 * Keeps one log4j logger per name, each writing INFO-level messages to its own daily-rolling file
 * under the log folder, and builds semicolon-separated log lines prefixed with a timestamp.
 */
package org.miridor.is.backend.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLogger {
	private static Logger logger = LoggerFactory.getLogger(ServiceLogger.class);
	
	/**
	 * Cache keyed by the caller's name, so each name gets its appender added only once.
	 */
	private static Map<String, org.apache.log4j.Logger> fileLogger = new HashMap<String, org.apache.log4j.Logger>();

	
	protected static String BASE_LOG_FOLDER = "logs/";
	protected static String LOG_FILE_EXTENSION = ".log";
	
	protected static String DATE_PATTERN = "'.'yyyy-MM-dd";		//daily file

	private static String SEPARATOR = ";";

	
	protected static Layout layout = new SimpleLayout();	//simple layout writes level - message
	
	
	public static org.apache.log4j.Logger getLogger(String name){
		org.apache.log4j.Logger fileLog = fileLogger.get(name);
		
		if (fileLog == null) {
			fileLog = org.apache.log4j.Logger.getLogger("wavesIS " + name);
			// The logger is cached before appender setup, so if setup fails it is still returned
			// later, without a file appender and with no retry.
			fileLogger.put(name, fileLog);
			
			try {

				String fileName = BASE_LOG_FOLDER + name + LOG_FILE_EXTENSION;
				
				// Writes to the folder plus name plus extension; the current file is renamed with
				// the date-pattern suffix when the day changes.
				DailyRollingFileAppender dailyRollingfileAppender = new DailyRollingFileAppender(
					layout, Path.getPath(fileName), DATE_PATTERN);
				
				fileLog.addAppender(dailyRollingfileAppender);	
				
				fileLog.setLevel(Level.INFO);
				
			} catch (Exception ex) {
				logger.warn("Couldn't initialize fileLogger '" + name + "': " + ex.getMessage());
			}
		}
		
		return fileLog;
	}

	
	public static String getLogEntry(List<String> parts) {
		
		String result = "";
		
		for (String part : parts) {

			// The separator goes only between parts, so ["a","b"] gives "a;b"; an empty list gives
			// the stamp followed by a lone separator.
			if (result.length() > 0)
				result += SEPARATOR;
			
			result += part;
		}
		
		return getLogEntry(result);
	}

	public static String getLogEntry(String part) {

		Calendar now = Calendar.getInstance();
		
		//fract sec (TL)
		String stamp = String.format("%1$tF %1$tT.%1$tL", now);
		
		return stamp + SEPARATOR + part;
	}
	
}
