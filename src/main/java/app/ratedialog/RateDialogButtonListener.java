/*
 * Routes a button index from the rate dialog to one action: opening the app's store page, sending
 * a feedback e-mail with a problem or idea subject, or only logging a postponement. It gets its
 * Context from the MaterialAlertDialogBuilder and hands e-mail and suppression to
 * RateDialogHelper. suppressAgain runs after the store choice and both e-mail choices, but not
 * after index 3. Each choice is also recorded as a rate_dialog analytics event.
 */
package app.ratedialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.errors.EventName;
import app.errors.ParamName;

import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class RateDialogButtonListener implements DialogInterface.OnClickListener {
    public final MaterialAlertDialogBuilder binding;
    public final RateDialogHelper helper;

    // 0 opens the store, 1 and 2 send a feedback e-mail, 3 postpones the dialog.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParamName item_id = ParamName.item_id;
        EventName rate_dialog = EventName.rate_dialog;
        Intrinsics.checkNotNullParameter(dialog, "dialogInterface");
        // The dialog is closed first for every index, so an index outside 0 to 3 still dismisses
        // it and then does nothing more.
        dialog.dismiss();
        if (which != 0) {
            if (which == 1) {
                RateDialogHelper helper = this.helper;
                Context context = this.binding.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                String subject = context.getString(R.string.rateDialog_email_subject_problem);
                Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.stri\u2026og_email_subject_problem)");
                RateDialogHelper.sendFeedbackEmail(helper, context, subject);
                // Suppression follows sendFeedbackEmail, which catches its own errors, so it
                // happens even when no e-mail app exists.
                RateDialogHelper.suppressAgain(this.helper);
                AnalyticsService.INSTANCE.logEventString(rate_dialog, item_id, "email_problem");
            } else if (which == 2) {
                RateDialogHelper helper = this.helper;
                Context context = this.binding.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                String subject = context.getString(R.string.rateDialog_email_subject_idea);
                Intrinsics.checkNotNullExpressionValue(subject, "context.getString(R.stri\u2026ialog_email_subject_idea)");
                RateDialogHelper.sendFeedbackEmail(helper, context, subject);
                RateDialogHelper.suppressAgain(this.helper);
                AnalyticsService.INSTANCE.logEventString(rate_dialog, item_id, "email_idea");
            } else if (which == 3) {
                // Only analytics happens here, and the preference keeps its value.
                AnalyticsService.INSTANCE.logEventString(rate_dialog, item_id, "later");
            }
        } else {
            RateDialogHelper helper = this.helper;
            Context context = this.binding.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // helper must be non-null, because this branch later uses it for the logger tag and
            // for suppression.
            Objects.requireNonNull(helper);
            String packageName = context.getPackageName();
            try {
                // The market: scheme asks a store app for this package's details page, and the
                // package name comes from the dialog's context.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                intent.addFlags(1073741824);
                intent.addFlags(524288);
                intent.addFlags(134217728);
                // Logged before startActivity, so open_playStore is counted even when no store app
                // takes the intent and the web fallback runs.
                AnalyticsService.INSTANCE.logEventString(rate_dialog, item_id, "open_playStore");
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no store app, the same page is opened over http in any app that can view
                // it, using a single different flag.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                intent.addFlags(268435456);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException noBrowser) {
                    AnalyticsService.INSTANCE.logError(ErrorEvent.rate_dialog_error, noBrowser);
                }
                Intrinsics.checkNotNullParameter(helper, "receiver$0");
                String loggerTag = helper.getLoggerTag();
                // The original store failure is written with Log.d only when level 3 is loggable
                // for the helper's tag.
                if (Log.isLoggable(loggerTag, 3)) {
                    String message = "Error:".toString();
                    Log.d(loggerTag, message == null ? "null" : message, e);
                }
            } catch (Exception e) {
                AnalyticsService.INSTANCE.logError(ErrorEvent.rate_dialog_error, e);
            }
            // Reached after success and after every caught failure, so choosing the store
            // suppresses the dialog even if nothing could be opened.
            RateDialogHelper.suppressAgain(this.helper);
        }
    }

    public RateDialogButtonListener(MaterialAlertDialogBuilder binding, RateDialogHelper helper) {
        this.binding = binding;
        this.helper = helper;
    }
}
