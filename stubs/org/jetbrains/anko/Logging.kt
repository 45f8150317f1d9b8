// Stand-in for Anko's logging functions (org.jetbrains.anko): they write to android.util.Log.
package org.jetbrains.anko

import android.util.Log

inline fun AnkoLogger.debug(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.DEBUG)) Log.d(loggerTag, message()?.toString() ?: "null")
}

/**
 * Unlike Anko's, this skips the Log.isLoggable check, as warn below does too.
 */
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    Log.e(loggerTag, message?.toString() ?: "null", thr)
}

fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) {
    Log.w(loggerTag, message?.toString() ?: "null", thr)
}

inline fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) Log.e(loggerTag, message()?.toString() ?: "null")
}

inline fun AnkoLogger.warn(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.WARN)) Log.w(loggerTag, message()?.toString() ?: "null")
}
