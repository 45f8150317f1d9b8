/*
 * Holds the two side effects of the rate dialog that the listeners share. suppressAgain stores
 * ShouldShowRateDialog as the string "false" in the app's user preference store, and
 * sendFeedbackEmail opens an e-mail chooser addressed to the support address. Both catch every
 * exception, so callers can run them one after the other without guarding.
 */
package app.ratedialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.errors.EventName;
import app.errors.ParamName;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;

import java.util.Objects;

public final class RateDialogHelper implements AnkoLogger {
    public final Context context;

    public static final void suppressAgain(RateDialogHelper helper) {
        Objects.requireNonNull(helper);
        try {
            // The value is saved as text, with String.valueOf(false) giving "false", and a failure
            // is only logged under this helper's tag.
            App.getInstance().getUserPreferencesStore().putItem("ShouldShowRateDialog", String.valueOf(false));
        } catch (Exception e) {
            AppUtils.logError(helper, "Error:", e);
        }
    }

    public static final void sendFeedbackEmail(RateDialogHelper helper, Context context, String subject) {
        Objects.requireNonNull(helper);
        try {
            // SENDTO with a bare mailto: URI limits the targets to e-mail apps, and the recipient
            // and subject travel as extras.
            Intent intent = new Intent("android.intent.action.SENDTO");
            intent.setData(Uri.parse("mailto:"));
            String supportEmail = context.getString(R.string.support_email);
            Intrinsics.checkNotNullExpressionValue(supportEmail, "context.getString(R.string.support_email)");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{supportEmail});
            intent.putExtra("android.intent.extra.SUBJECT", subject);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.rateDialog_email_chooser)));
        } catch (Exception e) {
            // Any exception while building or starting the chooser shows a short toast and records
            // both an error and a no_email_client event.
            Toast toast = Toast.makeText(context, R.string.rateDialog_no_email_client, 0);
            toast.show();
            Intrinsics.checkNotNullExpressionValue(toast, "Toast\n        .makeText(\u2026         show()\n        }");
            AnalyticsService analytics = AnalyticsService.INSTANCE;
            analytics.logError(ErrorEvent.rate_dialog_error, e);
            analytics.logEventString(EventName.rate_dialog, ParamName.item_id, "no_email_client");
        }
    }

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    public RateDialogHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
}
