/*
 * Popup-menu handler for the log-previous or take-now menu: a click on the log-previous item opens
 * a LogPreviousDialog, and any other item confirms taking the dose now. The dialog goes into the
 * child fragment manager of `fragment` under the tag "FRAGMENT_LOG_PREVIOUS_TAG", which is the tag
 * ReminderBaseFragment.onViewCreated looks up to reattach its listener after the view is
 * recreated. Every failure inside the handler is caught, logged, reported to AnalyticsService and
 * shown as a generic error dialog, so a menu click never throws out of this listener.
 */
package app.history;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.medication.data.MedicationTakenAction;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.reminder.Medication;
import app.reminder.TriggerTime;

import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;
import app.util.AppUtils;

/**
 * A {@link PopupMenu.OnMenuItemClickListener} which handles clicks on the popup menu that
 * offers to log a previous dose or to take one now.
 */
public final class LogPreviousMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * Fragment whose child fragment manager hosts the dialog.
     */
    public final ReminderBaseFragment fragment;
    public final FragmentActivity activity;
    /**
     * Note the types: `repository` is a Medication and `medication` is a TriggerTime; both go into
     * the MedicationTakenAction the dialog records.
     */
    public final Medication repository;
    public final TriggerTime medication;
    /**
     * Receives the picked date and time through onDateTimeSet, which records the dose.
     */
    public final ReminderBaseFragment parentFragment;

    public LogPreviousMenuListener(ReminderBaseFragment fragment, FragmentActivity activity,
                            Medication repository, TriggerTime medication,
                            ReminderBaseFragment parentFragment) {
        this.fragment = fragment;
        this.activity = activity;
        this.repository = repository;
        this.medication = medication;
        this.parentFragment = parentFragment;
    }

    /**
     * Always returns true, so the click is consumed even when the action failed.
     */
    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        // These are read before the try block so the catch branch can use them.
        final LoggerSingleton logger = LoggerSingleton.INSTANCE;
        final FragmentActivity currentActivity = activity;
        final ErrorEvent genericError = ErrorEvent.generic_error;
        try {
            Intrinsics.checkNotNullExpressionValue(menuItem, "menuItem");
            // The menu item id is compared with a string resource id, so the menu must be built
            // with that resource id as the item id.
            if (menuItem.getItemId() == R.string.reminder_popup_log_previous) {
                // The dialog is created with no initial date-time (null) and the trailing flag
                // true.
                final LogPreviousDialog dialog = LogPreviousDialog.factory
                         .newInstance(new MedicationTakenAction(repository,
                                        medication, null, false, 12), null,
                                true);
                dialog.setOnDateTimeSetListener(parentFragment);
                dialog.show(fragment.getChildFragmentManager(), "FRAGMENT_LOG_PREVIOUS_TAG");
            } else {
                // Any item other than log previous lands here; null is passed where
                // ReminderMenuListener passes a trigger time id.
                repository.confirmTakeNow(activity, null);
            }
        } catch (Exception e) {
            // Failures are logged locally first, then sent to analytics under the generic error
            // event.
            AppUtils.logError(logger, "safeExecute Error: ", e);
            // Record the error
            AnalyticsService.INSTANCE.logError(genericError, e);
            // Display basic message
            if (currentActivity != null) {
                // The error dialog is shown only when an activity is present; otherwise the
                // failure is only logged.
                final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(currentActivity);
                builder.setTitle(R.string.error_title);
                builder.setMessage(R.string.error_generic_message);
                builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                builder.show();
            }
        }
        return true;
    }
}
