// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization,
// not served by any registry): carries nothing; the app only receives and ignores it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
