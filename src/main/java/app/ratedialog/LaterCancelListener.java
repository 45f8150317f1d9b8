/*
 * Logs a rate_dialog analytics event with item_id "later" when the dialog is cancelled rather than
 * answered, so a cancel is counted like the Later button.
 */
package app.ratedialog;

import android.content.DialogInterface;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.errors.ParamName;

public final class LaterCancelListener implements DialogInterface.OnCancelListener {
    public static final LaterCancelListener INSTANCE = new LaterCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        AnalyticsService.INSTANCE.logEventString(EventName.rate_dialog, ParamName.item_id, "later");
    }
}
