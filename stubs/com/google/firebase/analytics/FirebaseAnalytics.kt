// Stand-in for Firebase Analytics (com.google.firebase.analytics, not served by any registry):
// sends nothing, only writes each call to logcat.
package com.google.firebase.analytics

import android.app.Activity
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {

    /** A null bundle means an event without parameters. */
    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "logEvent $name ${params ?: "{}"}")
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d(TAG, "setCurrentScreen $screenName ($screenClassOverride) in ${activity.javaClass.simpleName}")
    }

    private companion object {
        const val TAG = "FirebaseAnalytics"
    }
}
