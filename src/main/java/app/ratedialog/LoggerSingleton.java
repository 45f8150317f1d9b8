package app.ratedialog;

import app.util.AppUtils;
import org.jetbrains.anko.AnkoLogger;

/**
 * Stateless; provides an AnkoLogger whose tag is derived from this instance.
 */
public final class LoggerSingleton implements AnkoLogger {
	public static final LoggerSingleton INSTANCE = new LoggerSingleton();
	public static final LoggerSingleton instance = INSTANCE;
	
	private LoggerSingleton() {
	}
	
	/** Logs through this logger, as Kotlin callers do with LoggerSingleton.error(message, thr). */
	public static void error(Object message, Throwable thr) {
		AppUtils.logError(INSTANCE, message, thr);
	}

	@Override
	public String getLoggerTag() {
		return AppUtils.loggerTag(this);
	}
}
