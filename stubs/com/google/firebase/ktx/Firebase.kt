// Stand-in for Firebase KTX (com.google.firebase.ktx, not served by any registry): only the
// receiver of the `Firebase.analytics` extension. Java sees it as Firebase.INSTANCE.
package com.google.firebase.ktx

object Firebase
