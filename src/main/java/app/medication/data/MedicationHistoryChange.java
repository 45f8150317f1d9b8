/*
 * Carries the Medication whose history changed; the HistoryAction is checked for null but not
 * kept.
 */
package app.medication.data;

import app.reminder.Medication;

import kotlin.jvm.internal.Intrinsics;

public final class MedicationHistoryChange {

    public final Medication medication;

    public MedicationHistoryChange(Medication medication, HistoryAction historyChangedEvent)
    {
        Intrinsics.checkNotNullParameter(medication, "medication");
        Intrinsics.checkNotNullParameter(historyChangedEvent, "historyChangedEvent");
        this.medication = medication;
    }
}
