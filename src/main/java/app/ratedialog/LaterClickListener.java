/*
 * A shared, stateless click handler that logs the rate_dialog event with item_id "later" and
 * nothing else, so unlike NeverClickListener it leaves the ShouldShowRateDialog preference
 * untouched.
 */
package app.ratedialog;

import android.content.DialogInterface;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.errors.ParamName;

import kotlin.jvm.internal.Intrinsics;

public final class LaterClickListener implements DialogInterface.OnClickListener {
    public static final LaterClickListener INSTANCE = new LaterClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kotlin null check: a null dialog throws before the event is logged, and which is
        // ignored.
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        AnalyticsService.INSTANCE.logEventString(EventName.rate_dialog, ParamName.item_id, "later");
    }
}
