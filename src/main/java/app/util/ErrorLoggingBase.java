/*
 * Gives subclasses a logger tag derived from the instance. Its logAndRethrow helper logs an error
 * and then throws the same exception unchanged, checked or not, without wrapping it.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AnkoLogger;

public class ErrorLoggingBase implements AnkoLogger {
    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    public final void logAndRethrow(Exception ex) {
        try {
            Intrinsics.checkNotNullParameter(ex, "ex");
            AppUtils.logError(this, "Error:", ex);
            throw ex;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
