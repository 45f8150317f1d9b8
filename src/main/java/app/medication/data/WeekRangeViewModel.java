/*
 * Tracks a seven-day window that ends on lastDay, which starts as today and moves when the field
 * is reassigned.
 */
package app.medication.data;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class WeekRangeViewModel extends ViewModel {

    public LocalDate lastDay;

    public final LocalDate getWeekStart() {
        // Subtracting 6 keeps both ends inside: lastDay on the 10th gives a start on the 4th,
        // seven days in all.
        LocalDate weekStart = this.lastDay.minusDays(6L);
        Intrinsics.checkNotNullExpressionValue(weekStart, "lastDay.minusDays(6)");
        return weekStart;
    }

    public WeekRangeViewModel() {
        LocalDate lastDay = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(lastDay, "LocalDate.now()");
        this.lastDay = lastDay;
    }
}
