/*
 * Sorts export rows newest first by comparing the second argument's date-time with the first's.
 * Every compared element must be a HistoryChartFragment.ExportRow, or the cast throws
 * ClassCastException.
 */
package app.history;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Orders entries by date, newest first.
 */
public final class DateDescendingComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((HistoryChartFragment.ExportRow) second).getDateTime(), ((HistoryChartFragment.ExportRow) first).getDateTime());
    }
}
