package app.history;

/**
 * A {@link android.view.View.OnClickListener} implementation to wrap
 * a {@link i.w.b.l} call with a {@code View} context.
 */
public final class ClickCallbackListener implements android.view.View.OnClickListener {
    public final i.w.b.l callback;

    public ClickCallbackListener(i.w.b.l callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final android.view.View view) {
        // The clicked view is passed to the callback. The result is only checked, never used.
        final java.lang.Object result = this.callback.c(view);
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
