/*
 * A shared listener for Google Mobile Ads initialization that does nothing with the reported
 * status; its single instance can be reused for every call.
 */
package app.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class EmptyCallback implements OnInitializationCompleteListener {
    public static final EmptyCallback        instance = new EmptyCallback();

    @Override
    public final void                 onInitializationComplete(InitializationStatus status) {}
}
