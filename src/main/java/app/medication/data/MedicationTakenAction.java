/*
 * Records that a medication was taken at a chosen time, either by moving an existing history entry
 * or by logging a new one. When the action holds a dateTime, recordTaken treats it as the logged
 * entry, moves it to the new time through the medications store, shows a toast and posts a Modify
 * change. Any failure there is logged, sent to analytics and shown in an error dialog. Without a
 * dateTime, it passes a new HistoryItem to the medication's takeWithConfirm along with the
 * fromNotification flag.
 */
package app.medication.data;

import android.app.Activity;
import android.widget.Toast;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.ratedialog.WeekDays;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.TriggerTime;

import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public final class MedicationTakenAction {

    public final Medication medication;

    public final TriggerTime previousTime;

    public final LocalDateTime dateTime;

    public final boolean fromNotification;

    /**
     * The dateTime parameter is the newly chosen time; the field of the same name is the time of
     * the entry already logged, if any.
     */
    public final void recordTaken(Activity activity, LocalDateTime dateTime) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        final LocalDateTime oldDateTime = this.dateTime;
        String id = null;
        if (oldDateTime != null) {
            final Medication medication = this.medication;
            final TriggerTime previousTime = this.previousTime;
            // The entry id comes from previousTime when one exists and stays null otherwise.
            if (previousTime != null) {
                id = previousTime.id;
            }
            final HistoryItem oldTime = new HistoryItem(oldDateTime, id);
            Objects.requireNonNull(medication);
            final LoggerSingleton instance = LoggerSingleton.instance;
            final ErrorEvent generic_error = ErrorEvent.generic_error;
            try {
                // Moves the entry from oldTime to the new time; the toast and change posting run
                // only if this does not throw.
                medication.getApp().getMedicationsStore().updateHistoryTime(medication, oldTime, dateTime);
                final WeekDays weekDays = WeekDays.instance;
                String string;
                // A time today shows just the short time; another day adds the date in the EEE, d
                // MMM yyyy pattern.
                if (weekDays.isToday(dateTime.toLocalDate())) {
                    string = activity.getString(R.string.notification_medication_taken_at, new Object[]{medication.title, weekDays.formatDateTimeShort(dateTime)});
                } else {
                    string = activity.getString(R.string.notification_medication_taken_on_at, new Object[]{medication.title, DateTimeFormatter.ofPattern("EEE, d MMM yyyy").format(dateTime), weekDays.formatDateTimeShort(dateTime)});
                }
                Intrinsics.checkNotNullExpressionValue(string, "activity.getString(\n    \u2026ewTime)\n                )");
                // Duration 0 is the short toast length.
                final Toast text = Toast.makeText(activity, string, 0);
                text.show();
                // Posts the Modify change first, then clears the medication's next due value now
                // that its history has moved.
                medication.postChange(HistoryAction.Modify);
                medication.clearNextDue();
            }
            catch (Exception ex) {
                AppUtils.logError(instance, "safeExecute Error: ", ex);
                AnalyticsService.INSTANCE.logError(generic_error, ex);
                final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                dialogBuilder.setTitle(R.string.error_title);
                dialogBuilder.setMessage(R.string.error_generic_message);
                dialogBuilder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                dialogBuilder.show();
            }
        }
        else {
            final Medication medication = this.medication;
            final TriggerTime previousTime = this.previousTime;
            if (previousTime != null) {
                id = previousTime.id;
            }
            // No logged time means a fresh dose, confirmed through takeWithConfirm.
            medication.takeWithConfirm(activity, new HistoryItem(dateTime, id), this.fromNotification);
        }
    }

    // Set bits of defaultMask replace the matching parameters with their defaults
    public MedicationTakenAction(Medication medication, TriggerTime previousTime, LocalDateTime dateTime, boolean fromNotification, int defaultMask) {
        // Bit 0x1 is not checked, so medication is never defaulted and must be non-null; mask 0x6
        // nulls previousTime and dateTime and keeps fromNotification.
        if ((defaultMask & 0x2) != 0x0) {
            previousTime = null;
        }
        if ((defaultMask & 0x4) != 0x0) {
            dateTime = null;
        }
        if ((defaultMask & 0x8) != 0x0) {
            fromNotification = false;
        }
        Intrinsics.checkNotNullParameter(medication, "medication");
        this.medication = medication;
        this.previousTime = previousTime;
        this.dateTime = dateTime;
        this.fromNotification = fromNotification;
    }
}
