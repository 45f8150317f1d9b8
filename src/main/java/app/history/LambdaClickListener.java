/*
 * Adapts a Kotlin one-argument function to a View click listener, passing the clicked view and
 * discarding the function's result.
 */
package app.history;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class LambdaClickListener implements View.OnClickListener {
    public final Function1 action;

    public LambdaClickListener(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke(view);
    }
}
