// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation, not served by any
// registry): only the name of the easing the history chart hands to animateY, which runs no animation.
package com.github.mikephil.charting.animation;

public final class Easing {
    private Easing() {
    }

    public interface EasingFunction {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
    };
}
