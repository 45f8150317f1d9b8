package app.history;

import kotlin.jvm.functions.Function1;

/**
 * A {@link android.view.View.OnClickListener} implementation to wrap
 * a {@link Function1} call with a {@code View} context.
 */
public final class ClickCallbackListener implements android.view.View.OnClickListener {
    public final Function1 callback;

    public ClickCallbackListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final android.view.View view) {
        // The clicked view is passed to the callback. The result is only checked, never used.
        final java.lang.Object result = this.callback.invoke(view);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
