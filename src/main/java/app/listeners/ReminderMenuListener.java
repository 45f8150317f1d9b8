/*
 * Dispatches reminder-chip popup menu clicks according to the mode set by
 * ReminderChipClickListener. Mode 0 covers a dose not taken yet: take now, log a previous dose
 * through LogPreviousDialog, or record it at its scheduled time. Mode 1 covers a taken dose: edit
 * its time in the same dialog, or delete the history entry. All state comes from the
 * ReminderChipClickListener stored in clickListener, which is cast on every use. In both modes,
 * any failure inside the try block is logged, sent to analytics and shown as a generic error
 * dialog.
 */
package app.listeners;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.history.LogPreviousDialog;
import app.medication.data.MedicationTakenAction;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.TriggerTime;
import app.util.AppUtils;

import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.MedicationReminderView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/**
 * Handles popup menu clicks for a reminder chip: mode 0 is the menu of a dose not taken yet,
 * mode 1 the menu of a taken dose.
 */
public final class ReminderMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * 0 for a dose not taken, 1 for a taken dose; any other value makes onMenuItemClick throw.
     */
    public final int mode;
    /**
     * Stored as Object but always cast to ReminderChipClickListener, so passing another type fails
     * at the first cast.
     */
    public final Object clickListener;

    public ReminderMenuListener(int mode, Object clickListener) {
        this.mode = mode;
        this.clickListener = clickListener;
    }

    /**
     * Always returns true when it returns at all, so every click counts as handled.
     */
    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        switch (mode) {
            case 0: {
                final LoggerSingleton logger = LoggerSingleton.INSTANCE;
                // Resolved before the try block so the catch branch has an activity for the error
                // dialog; a failure here is not caught.
                final FragmentActivity menuActivity = MedicationReminderView
                        .getActivityFrom(((ReminderChipClickListener)clickListener).reminderView);
                final ErrorEvent genericError = ErrorEvent.generic_error;
                try {
                    Intrinsics.checkNotNullExpressionValue(menuItem, "menuItem");
                    // An id matching none of the cases does nothing and returns true.
                    switch (menuItem.getItemId()) {
                        case R.string.reminder_popup_take_now: {
                            final Medication repository =
                                    ((ReminderChipClickListener)clickListener).pillRepository;
                            final FragmentActivity activity = MedicationReminderView
                                    .getActivityFrom(((ReminderChipClickListener)clickListener).reminderView);
                            final TriggerTime triggerTime = ((ReminderChipClickListener)clickListener)
                                    .medication.triggerTime;
                            // Passes the trigger's id, or null when the reminder has no trigger
                            // time.
                            repository.confirmTakeNow(activity, triggerTime != null ? triggerTime.id : null);
                            break;
                        }
                        case R.string.reminder_popup_log_previous: {
                            // Finds the fragment that contains anchorView; the dialog must live in
                            // that fragment's child manager under the tag ReminderBaseFragment
                            // reattaches after recreation.
                            final Fragment reminderFragment =
                                    FragmentManager.findFragment(((ReminderChipClickListener)clickListener).anchorView);
                            Intrinsics.checkNotNullExpressionValue(reminderFragment, "findFragment(medicationReminderView)");
                            final LogPreviousDialog.Factory dialogFactory = LogPreviousDialog.factory;
                            final MedicationTakenAction actionProducer  =
                                    new MedicationTakenAction(((ReminderChipClickListener)clickListener).pillRepository,
                                        ((ReminderChipClickListener)clickListener).medication.triggerTime, null, false, 12);
                            // The suggested time is the date on screen combined with the current
                            // clock time.
                            final LocalDateTime timeToSet = LocalDateTime.of(((ReminderChipClickListener)clickListener)
                                    .reminderView.currentDate, LocalTime.now());

                            // Unlike LogPreviousMenuListener, this passes an initial date-time and
                            // false as the last argument.
                            final LogPreviousDialog dialog = dialogFactory.newInstance(actionProducer, timeToSet, false);
                            // The picked time goes to anchorView, not to the fragment.
                            dialog.setOnDateTimeSetListener(((ReminderChipClickListener)clickListener).anchorView);
                            dialog.show(reminderFragment.getChildFragmentManager(), "FRAGMENT_LOG_PREVIOUS_TAG");
                            break;
                        }
                        case R.string.reminder_popup_take_on_time: {
                            // Without a trigger time there is no scheduled time to use, so the
                            // item does nothing.
                            if (((ReminderChipClickListener)clickListener).medication.triggerTime != null) {
                                final Medication medication =  ((ReminderChipClickListener)clickListener).pillRepository;
                                final FragmentActivity currentActivity = MedicationReminderView.getActivityFrom(((ReminderChipClickListener)clickListener).reminderView);
                                // Starting from midnight leaves seconds and nanoseconds at zero.
                                final LocalDateTime startOfDay = ((ReminderChipClickListener)clickListener).reminderView.currentDate.atStartOfDay();
                                // The time is built from reminderView.currentDate and the
                                // trigger's dateTime hour and minute, not the trigger's own date object.
                                final LocalDateTime currentDateTime = startOfDay.withHour(
                                        ((ReminderChipClickListener)clickListener).medication.triggerTime.dateTime.getHour());

                                // Example: a trigger at 08:30 on any day, viewed on the shown
                                // date, yields that shown date at 08:30:00.
                                final LocalDateTime adjustedDateTime = currentDateTime.withMinute(
                                        ((ReminderChipClickListener)clickListener).medication.triggerTime.dateTime.getMinute());
                                // The entry keeps the trigger's id, linking the record to its
                                // scheduled time.
                                final HistoryItem item  = new HistoryItem(adjustedDateTime,
                                        ((ReminderChipClickListener)clickListener).medication.triggerTime.id);
                                // The final false argument is passed through to takeWithConfirm
                                // unchanged.
                                medication.takeWithConfirm(currentActivity, item, false);
                            }
                            break;
                        }
                    }
                }catch (Exception e) {
                    AppUtils.logError(logger, "safeExecute Error: ", e);
                    // Record the error
                    AnalyticsService.INSTANCE.logError(genericError, e);
                    // Display basic message
                    if (menuActivity != null) {
                        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(menuActivity);
                        builder.setTitle(R.string.error_title);
                        builder.setMessage(R.string.error_generic_message);
                        builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                        builder.show();
                    }
                }
                // Without this break control would fall into the mode 1 branch.
                break;
            }
            case 1: {
                final LoggerSingleton logger2 = LoggerSingleton.INSTANCE;
                final FragmentActivity menuActivity2 = MedicationReminderView
                        .getActivityFrom(((ReminderChipClickListener)clickListener).reminderView);
                final ErrorEvent genericError2 = ErrorEvent.generic_error;
                try {
                    Intrinsics.checkNotNullExpressionValue(menuItem, "menuItem");
                    // Any item other than edit time, including un-take, deletes the history entry.
                    if (menuItem.getItemId() == R.string.reminder_popup_edit_time) {
                        // Edit the time
                        final Fragment fragment = FragmentManager.findFragment(((ReminderChipClickListener)clickListener).anchorView);
                        Intrinsics.checkNotNullExpressionValue(fragment, "findFragment(medicationReminderView)");
                        final LogPreviousDialog.Factory factory = LogPreviousDialog.factory;
                        final Medication repository = ((ReminderChipClickListener)clickListener).pillRepository;
                        final TriggerTime pillId = ((ReminderChipClickListener)clickListener).medication.triggerTime;
                        // Mode 1 menus are built only when history is non-null, so this
                        // dereference relies on that.
                        final LocalDateTime dateTime = ((ReminderChipClickListener)clickListener).medication.history.dateTime;
                        // The action carries the existing history time and uses 8 as its last
                        // argument, where the mode 0 paths use 12.
                        final MedicationTakenAction action  =
                                new MedicationTakenAction(repository, pillId, dateTime, false, 8);

                        // The dialog opens on the currently recorded time.
                        final LogPreviousDialog dialog = factory.newInstance(action, 
                                ((ReminderChipClickListener)clickListener).medication.history.dateTime, false);
                        dialog.setOnDateTimeSetListener(((ReminderChipClickListener)clickListener).anchorView);
                        dialog.show(fragment.getChildFragmentManager(), "FRAGMENT_LOG_PREVIOUS_TAG");
                    }
                    else {
                        // Delete the history entry
                        ((ReminderChipClickListener) clickListener).pillRepository
                                .deleteHistoryEntry(MedicationReminderView
                                        .getActivityFrom(((ReminderChipClickListener)clickListener).reminderView),
                                        ((ReminderChipClickListener)clickListener).medication.history);
                    }
                }catch (Exception e) {
                    AppUtils.logError(logger2, "safeExecute Error: ", e);
                    // Record the error
                    AnalyticsService.INSTANCE.logError(genericError2, e);
                    // Display basic message
                    if (menuActivity2 != null) {
                        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(menuActivity2);
                        builder.setTitle(R.string.error_title);
                        builder.setMessage(R.string.error_generic_message);
                        builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                        builder.show();
                    }
                }
                break;
            }
            default: {
                // Throwing null raises a NullPointerException for any mode other than 0 or 1.
                throw null;
            }
        }
        return true;
    }
}
