/*
 * Floating-action-button visibility callback that, once the button has been hidden, sets its
 * visibility to 4 after a null check.
 */
package app.listeners;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class HideFabCallback extends FloatingActionButton.OnVisibilityChangedListener {
    @Override
    public void onHidden(final FloatingActionButton floatingActionButton) {
        // Throws NullPointerException if the button is null.
        Intrinsics.checkNotNull(floatingActionButton);
        floatingActionButton.setVisibility(4);
    }
}
