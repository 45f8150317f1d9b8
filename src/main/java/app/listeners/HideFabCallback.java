package app.listeners;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class HideFabCallback extends com.google.android.material.floatingactionbutton.FloatingActionButton.a {
    @Override
    public void a(final FloatingActionButton floatingActionButton) {
        Intrinsics.checkNotNull(floatingActionButton);
        // 4 is View.INVISIBLE, so the button keeps its layout space, unlike GONE.
        floatingActionButton.setVisibility(4);
    }
}
