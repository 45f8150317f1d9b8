/*
 * Scrolls its ScrollView to the bottom when run; it is meant to be posted so the scroll happens
 * after pending view changes.
 */
package app.history;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToBottomRunnable implements Runnable {
    public final ScrollView        scrollView;

    public ScrollToBottomRunnable( ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void               run() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
