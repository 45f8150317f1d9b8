// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation, not served by any
// registry): only the easing curve the history chart asks for.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {
    private Easing() {
    }

    public interface EasingFunction extends TimeInterpolator {
    }

    /** Quadratic: speeds up over the first half, slows down over the second. */
    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t : 1f - 2f * (1f - t) * (1f - t);
}
