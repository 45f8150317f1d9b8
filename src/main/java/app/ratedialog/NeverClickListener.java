/*
 * Handles the Never button by logging item_id "never" to analytics and then storing
 * ShouldShowRateDialog as false through RateDialogHelper.suppressAgain.
 */
package app.ratedialog;

import android.content.DialogInterface;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.errors.ParamName;

import kotlin.jvm.internal.Intrinsics;

public final class NeverClickListener implements DialogInterface.OnClickListener {
    public final RateDialogHelper helper;

    public NeverClickListener(RateDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        AnalyticsService.INSTANCE.logEventString(EventName.rate_dialog, ParamName.item_id, "never");
        // Runs after logging, so the event is sent even if storing the preference fails, and
        // suppressAgain catches and logs its own errors.
        RateDialogHelper.suppressAgain(helper);
    }
}
