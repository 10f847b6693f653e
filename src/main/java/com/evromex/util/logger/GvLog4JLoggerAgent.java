package com.evromex.util.logger;

import org.apache.logging.log4j.LogManager;

/**
 * The GvLogger agent that writes through log4j 2, with a logger for each source class.
 */
public class GvLog4JLoggerAgent extends GvLogger {
	@Override
	protected void error(Class<?> source, String message, Throwable t, boolean bStackTrace) {
		// Without a stack trace, only the throwable's toString is appended: "message:
		// java.io.IOException: x".
		if (bStackTrace)
			LogManager.getLogger(source).error(message, t);
		else
			LogManager.getLogger(source).error(message + ": " + t);
	}
	
	@Override
	protected void info(Class<?> source, String message) {
		LogManager.getLogger(source).info(message);
	}
}
