// Stand-in for Firebase Analytics KTX (com.google.firebase.analytics.ktx, not served by any
// registry): the `Firebase.analytics` extension. Java sees it as AnalyticsKt.getAnalytics(Firebase.INSTANCE).
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val sharedAnalytics = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = sharedAnalytics
