package app.ratedialog;

import org.jetbrains.anko.AnkoLogger;

/**
 * Stateless; provides an AnkoLogger whose tag is derived from this instance.
 */
public final class LoggerSingleton implements AnkoLogger {
	public static final LoggerSingleton INSTANCE = new LoggerSingleton();
	
	private LoggerSingleton() {
	}
	
	@Override
	public String getLoggerTag() {
		return c.f.a.e.t(this);
	}
}
