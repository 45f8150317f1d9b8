/*
 * Keeps a chosen date-time, a first-load flag and a pending MedicationTakenAction in a ViewModel;
 * setDateTime must run before getDateTime is read.
 */
package app.medication.data;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDateTime;

public final class DateTimeViewModel extends ViewModel {

    public boolean firstLoad;

    public LocalDateTime dateTime;

    public MedicationTakenAction eventArgs;

    public final LocalDateTime getDateTime() {
        // Reading before any set throws an uninitialized-property exception instead of returning
        // null.
        LocalDateTime dateTime = this.dateTime;
        if (dateTime != null) {
            return dateTime;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dateTime");
        throw null;
    }

    public final void setDateTime(LocalDateTime localDateTime) {
        Intrinsics.checkNotNullParameter(localDateTime, "<set-?>");
        this.dateTime = localDateTime;
    }

    public DateTimeViewModel() {
        // Only firstLoad starts non-default; the other fields stay null until set.
        this.firstLoad = true;
    }
}
