/*
 * Callback that receives the action being logged and the date-time the user confirmed in
 * LogPreviousDialog.
 */
package app.history;

import app.medication.data.MedicationTakenAction;

import org.threeten.bp.LocalDateTime;

public interface DateTimeSetListener {
    void onDateTimeSet(MedicationTakenAction eventArgs, LocalDateTime dateTime);
}
