package org.miridor.is.backend.crawl.logging;

import org.apache.log4j.Level;
import org.slf4j.Marker;

/**
 * The LogAdapter implements LogHandlers to adapt Log4j's
 * {@link org.apache.log4j.Logger} Object to slf's {@link org.slf4j.Logger}
 * Object so the classes using logging would not be exposed to the Logging
 * decision.
 * 
 * TODO: Produce Marker Messages.
 * 
 */
public class LogAdapter implements org.slf4j.Logger {

	/** The embedded log4j Logger */
	org.apache.log4j.Logger logger;

	/**
	 * constructor with the Log4j logger.
	 * 
	 * @param l4jlogger
	 */
	public LogAdapter(org.apache.log4j.Logger l4jlogger) {
		// Every call is forwarded to this log4j logger; markers are never passed on.
		super();
		this.logger = l4jlogger;
	}

	/**
	 * @param msg
	 * @see org.apache.log4j.Logger#debug(java.lang.Object)
	 */
	public void debug(String msg) {
		logger.debug(msg);
	}

	/**
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object)
	 */
	@Override
	public void debug(String format, Object arg) {
		// Arguments are not substituted into "{}" placeholders; each is appended on a new line
		// after the format, and a null argument as "null".
		logger.debug(format + "\n" + String.valueOf(arg));
	}

	@Override
	public void debug(String format, Object[] argArray) {
		// Each array element is appended on its own line, e.g. format "a" with {1, 2} logs
		// "a\n1\n2\n".
		String valuesOut = "\n";
		for (Object object : argArray) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.debug(format + valuesOut);
	}

	/**
	 * @param msg
	 * @param t
	 * @see org.apache.log4j.Logger#debug(java.lang.Object, java.lang.Throwable)
	 */
	public void debug(String msg, Throwable t) {
		logger.debug(msg, t);
	}

	/**
	 * @param marker
	 * @param msg
	 * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String)
	 */
	public void debug(Marker marker, String msg) {
		// The marker is dropped; only the message is logged.
		logger.debug(msg);
	}

	/**
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#debug(java.lang.String, java.lang.Object,
	 *      java.lang.Object)
	 */
	public void debug(String format, Object arg1, Object arg2) {
		// Both arguments are appended directly with no separator, unlike the marker variant, which
		// separates them with line breaks.
		logger.debug(format + String.valueOf(arg1) + String.valueOf(arg2));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object)
	 */
	public void debug(Marker marker, String format, Object arg) {
		logger.debug(format + String.valueOf(arg));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arguments
	 * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object[])
	 */
	public void debug(Marker marker, String format, Object[] arguments) {
		String valuesOut = "\n";
		for (Object object : arguments) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.debug(format + valuesOut);
	}

	/**
	 * @param marker
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void debug(Marker marker, String msg, Throwable t) {
		logger.debug(msg, t);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#debug(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void debug(Marker marker, String format, Object arg1, Object arg2) {
		// Arguments are placed on separate lines after the format.
		logger.debug(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @param msg
	 * @see org.apache.log4j.Logger#error(java.lang.Object)
	 */
	public void error(String msg) {
		logger.error(msg);
	}

	/**
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object)
	 */
	@Override
	public void error(String format, Object arg) {
		logger.error(format + "\n" + String.valueOf(arg));
	}

	@Override
	public void error(String format, Object[] argArray) {
		String valuesOut = "\n";
		for (Object object : argArray) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		// This variant adds an extra line break, so the values start after an empty line.
		logger.error(format + "\n" + valuesOut);
	}

	/**
	 * @param msg
	 * @param t
	 * @see org.apache.log4j.Logger#error(java.lang.Object, java.lang.Throwable)
	 */
	public void error(String msg, Throwable t) {
		logger.error(msg, t);
	}

	/**
	 * @param marker
	 * @param msg
	 * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String)
	 */
	public void error(Marker marker, String msg) {
		logger.error(msg);
	}

	/**
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#error(java.lang.String, java.lang.Object,
	 *      java.lang.Object)
	 */
	public void error(String format, Object arg1, Object arg2) {
		// Arguments are appended without separators, e.g. format "x" with "1" and "2" logs "x12".
		logger.error(format + String.valueOf(arg1) + String.valueOf(arg2));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object)
	 */
	public void error(Marker marker, String format, Object arg) {
		logger.error(format + "\n" + String.valueOf(arg));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arguments
	 * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object[])
	 */
	public void error(Marker marker, String format, Object[] arguments) {
		String valuesOut = "\n";
		for (Object object : arguments) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.error(format + valuesOut);
	}

	/**
	 * @param marker
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void error(Marker marker, String msg, Throwable t) {
		logger.error(msg, t);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#error(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void error(Marker marker, String format, Object arg1, Object arg2) {
		logger.error(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @return
	 * @see org.apache.log4j.Category#getName()
	 */
	public String getName() {
		return logger.getName();
	}

	/**
	 * @param msg
	 * @see org.apache.log4j.Logger#info(java.lang.Object)
	 */
	public void info(String msg) {
		logger.info(msg);
	}

	/**
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object)
	 */
	@Override
	public void info(String format, Object arg) {
		logger.info(format + "\n" + String.valueOf(arg));
	}

	@Override
	public void info(String format, Object[] argArray) {
		String valuesOut = "\n";
		for (Object object : argArray) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.info(format + valuesOut);
	}

	/**
	 * @param msg
	 * @param t
	 * @see org.apache.log4j.Logger#info(java.lang.Object, java.lang.Throwable)
	 */
	public void info(String msg, Throwable t) {
		logger.info(msg, t);
	}

	/**
	 * @param marker
	 * @param msg
	 * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String)
	 */
	public void info(Marker marker, String msg) {
		logger.info(msg);
	}

	/**
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#info(java.lang.String, java.lang.Object,
	 *      java.lang.Object)
	 */
	public void info(String format, Object arg1, Object arg2) {
		// Unlike debug and error, the info two-argument form separates arguments with line breaks.
		logger.info(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object)
	 */
	public void info(Marker marker, String format, Object arg) {
		logger.info(format + "\n" + String.valueOf(arg));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arguments
	 * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object[])
	 */
	public void info(Marker marker, String format, Object[] arguments) {
		String valuesOut = "\n";
		for (Object object : arguments) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.info(format + valuesOut);
	}

	/**
	 * @param marker
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void info(Marker marker, String msg, Throwable t) {
		logger.info(msg, t);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#info(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void info(Marker marker, String format, Object arg1, Object arg2) {
		logger.info(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @return
	 * @see org.apache.log4j.Category#isDebugEnabled()
	 */
	public boolean isDebugEnabled() {
		// Level checks ask log4j directly, so they follow the logger's effective level and the
		// marker is ignored.
		return logger.isEnabledFor(Level.DEBUG);
	}

	/**
	 * @param marker
	 * @return
	 * @see org.slf4j.Logger#isDebugEnabled(org.slf4j.Marker)
	 */
	public boolean isDebugEnabled(Marker marker) {
		return logger.isEnabledFor(Level.DEBUG);
	}

	/**
	 * @return
	 * @see org.slf4j.Logger#isErrorEnabled()
	 */
	public boolean isErrorEnabled() {
		return logger.isEnabledFor(Level.ERROR);
	}

	/**
	 * @param marker
	 * @return
	 * @see org.slf4j.Logger#isErrorEnabled(org.slf4j.Marker)
	 */
	public boolean isErrorEnabled(Marker marker) {
		return logger.isEnabledFor(Level.ERROR);
	}

	/**
	 * @return
	 * @see org.apache.log4j.Category#isInfoEnabled()
	 */
	public boolean isInfoEnabled() {
		return logger.isEnabledFor(Level.INFO);
	}

	/**
	 * @param marker
	 * @return
	 * @see org.slf4j.Logger#isInfoEnabled(org.slf4j.Marker)
	 */
	public boolean isInfoEnabled(Marker marker) {
		return logger.isEnabledFor(Level.INFO);
	}

	/**
	 * @return
	 * @see org.slf4j.Logger#isWarnEnabled()
	 */
	public boolean isWarnEnabled() {
		return logger.isEnabledFor(Level.WARN);
	}

	/**
	 * @param marker
	 * @return
	 * @see org.slf4j.Logger#isWarnEnabled(org.slf4j.Marker)
	 */
	public boolean isWarnEnabled(Marker marker) {
		return logger.isEnabledFor(Level.WARN);
	}

	/**
	 * @param msg
	 * @see org.apache.log4j.Logger#warn(java.lang.Object)
	 */
	public void warn(String msg) {
		logger.warn(msg);
	}

	/**
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object)
	 */
	public void warn(String format, Object arg) {
		// Single argument goes on its own line after the format; a null argument as "null".
		logger.warn(format + "\n" + String.valueOf(arg));
	}

	@Override
	public void warn(String format, Object[] argArray) {
		String valuesOut = "\n";
		for (Object object : argArray) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.warn(format + valuesOut);
	}

	/**
	 * @param msg
	 * @param t
	 * @see org.apache.log4j.Logger#warn(java.lang.Object, java.lang.Throwable)
	 */
	public void warn(String msg, Throwable t) {
		logger.warn(msg, t);
	}

	/**
	 * @param marker
	 * @param msg
	 * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String)
	 */
	public void warn(Marker marker, String msg) {
		logger.warn(msg);
	}

	/**
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#warn(java.lang.String, java.lang.Object,
	 *      java.lang.Object)
	 */
	public void warn(String format, Object arg1, Object arg2) {
		logger.warn(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object)
	 */
	public void warn(Marker marker, String format, Object arg) {
		logger.warn(format + "\n" + String.valueOf(arg));
	}

	/**
	 * @param marker
	 * @param format
	 * @param arguments
	 * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object[])
	 */
	public void warn(Marker marker, String format, Object[] arguments) {
		String valuesOut = "\n";
		for (Object object : arguments) {
			valuesOut = valuesOut + String.valueOf(object) + "\n";
		}
		logger.warn(format + valuesOut);
	}

	/**
	 * @param marker
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Throwable)
	 */
	public void warn(Marker marker, String msg, Throwable t) {
		logger.warn(msg, t);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#warn(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object, java.lang.Object)
	 */
	public void warn(Marker marker, String format, Object arg1, Object arg2) {
		logger.warn(format + "\n" + String.valueOf(arg1) + "\n" + String.valueOf(arg2));
	}

	/**
	 * @return
	 * @see org.apache.log4j.Logger#isTraceEnabled()
	 */
	@Override
	public boolean isTraceEnabled() {
		// Delegates to log4j's own trace check; the marker variant below gives the same answer.
		return logger.isTraceEnabled();
	}

	/**
	 * @param marker
	 * @return
	 * @see org.slf4j.Logger#isTraceEnabled(org.slf4j.Marker)
	 */
	@Override
	public boolean isTraceEnabled(Marker marker) {
		return logger.isTraceEnabled();
	}

	/**
	 * @param msg
	 * @see org.slf4j.Logger#trace(java.lang.String)
	 */
	@Override
	public void trace(String msg) {
		logger.trace(msg);

	}

	/**
	 * @param format
	 * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object)
	 */
	@Override
	public void trace(String format, Object arg) {
		// Trace formatting variants log only the format string; their arguments are discarded.
		logger.trace(format);

	}

	@Override
	public void trace(String format, Object[] argArray) {
		logger.trace(format);
	}

	/**
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Throwable)
	 */
	@Override
	public void trace(String msg, Throwable t) {
		// The throwable is passed through, so its stack trace is still written.
		logger.trace(msg, t);

	}

	/**
	 * @param marker
	 * @param msg
	 * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String)
	 */
	@Override
	public void trace(Marker marker, String msg) {
		logger.trace(msg);
	}

	/**
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#trace(java.lang.String, java.lang.Object,
	 *      java.lang.Object)
	 */
	@Override
	public void trace(String format, Object arg1, Object arg2) {
		logger.trace(format);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg
	 * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void trace(Marker marker, String format, Object arg) {
		logger.trace(format);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arguments
	 * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object[])
	 */
	@Override
	public void trace(Marker marker, String format, Object[] arguments) {
		logger.trace(format);
	}

	/**
	 * @param marker
	 * @param msg
	 * @param t
	 * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Throwable)
	 */
	@Override
	public void trace(Marker marker, String msg, Throwable t) {
		logger.trace(msg, t);
	}

	/**
	 * @param marker
	 * @param format
	 * @param arg1
	 * @param arg2
	 * @see org.slf4j.Logger#trace(org.slf4j.Marker, java.lang.String,
	 *      java.lang.Object, java.lang.Object)
	 */
	@Override
	public void trace(Marker marker, String format, Object arg1, Object arg2) {
		// Marker and both arguments are dropped; only the format text is logged.
		logger.trace(format);
	}

}
