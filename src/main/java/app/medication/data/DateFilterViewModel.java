/*
 * Holds date-filter screen state in a ViewModel, so it outlives configuration changes; the
 * selected date starts as today.
 */
package app.medication.data;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class DateFilterViewModel extends ViewModel {

    public int position;

    public boolean expanded;

    public boolean refreshed;

    public LocalDate selectedDate;

    public DateFilterViewModel() {
        // Starts at -1 rather than the int default of 0.
        this.position = -1;
        LocalDate selectedDate = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(selectedDate, "LocalDate.now()");
        this.selectedDate = selectedDate;
    }
}
