// Stand-in for Firebase Analytics KTX's ParametersBuilder (com.google.firebase.analytics.ktx,
// not served by any registry): collects event parameters into a Bundle.
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder {
    /** Java: getBundle(). */
    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun param(key: String, value: Long) {
        bundle.putLong(key, value)
    }
}
