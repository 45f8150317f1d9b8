// Stand-in for Anko's AnkoLogger (org.jetbrains.anko, not served by any registry): a logging tag.
// Built with -Xjvm-default=all, so Java implementers may leave getLoggerTag() out.
package org.jetbrains.anko

interface AnkoLogger {
    /** The class's simple name, cut to the 23 characters that android.util.Log allows. */
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}
