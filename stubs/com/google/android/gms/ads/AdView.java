// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads, not served by any registry):
// an empty view that loads nothing and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is ever loaded, so the listener is never called and is not kept. */
    public void setAdListener(AdListener listener) {
    }

    /** Loads nothing. */
    public void loadAd(AdRequest request) {
    }
}
