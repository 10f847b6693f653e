package com.evromex.util.logger;

/**
 * Logs on behalf of a source object or class. The work is done by an agent, a subclass named
 * through setLoggerAgent; until one is set, this class writes to the console itself.
 */
public class GvLogger {
	/**
	 * volatile so an agent set on one thread is seen by every thread that logs, including libvlc's
	 * event threads.
	 */
	protected static volatile GvLogger	agent = new GvLogger();
	protected static volatile boolean	bLoggingEnabled = true;
	
	protected static Class<?> getSourceClass(Object source) {
		// A null source throws NullPointerException.
		return source instanceof Class ? (Class<?>) source : source.getClass();
	}
	
	public static void logError(Object source, Throwable t) {
		logError(source, String.valueOf(t), t, true);
	}
	
	public static void logError(Object source, String message, Throwable t, boolean bStackTrace) {
		if (bLoggingEnabled)
			agent.error(getSourceClass(source), message, t, bStackTrace);
	}
	
	public static void logInfo(Object source, String message) {
		if (bLoggingEnabled)
			agent.info(getSourceClass(source), message);
	}
	
	public static void setLoggerAgent(String className) {
		try {
			// The class needs an accessible no-argument constructor. On any failure the previous
			// agent stays in place and logs the error.
			agent = (GvLogger) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logError(GvLogger.class, "GvLogger.setLoggerAgent(): cannot load " + className, e, true);
		}
	}
	
	public static void setLoggingEnabled(boolean bEnabled) {
		bLoggingEnabled = bEnabled;
	}
	
	protected void error(Class<?> source, String message, Throwable t, boolean bStackTrace) {
		// With a stack trace the throwable is printed below, so it is not repeated on this line.
		System.err.println("ERROR " + source.getName() + " - " + message + (bStackTrace ? "" : ": " + t));
		if (bStackTrace)
			t.printStackTrace();
	}
	
	protected void info(Class<?> source, String message) {
		System.out.println("INFO  " + source.getName() + " - " + message);
	}
}
