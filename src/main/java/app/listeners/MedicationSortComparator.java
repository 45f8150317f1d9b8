/*
 * Comparator that orders HistoryTriggerTime items by time of day only, ignoring the date. Each
 * item's time comes from its trigger time when present, otherwise from its history entry.
 */
package app.listeners;

import app.medication.data.HistoryTriggerTime;
import app.reminder.HistoryItem;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public final class MedicationSortComparator<T> implements java.util.Comparator<T> {
    public MedicationSortComparator() {
    }

    @Override
    public final int compare(final T lVal, final T rVal) {
        // Unchecked cast: a list of any other element type fails here with ClassCastException.
        final HistoryTriggerTime lTime = (HistoryTriggerTime) lVal;
        final app.reminder.TriggerTime lTrigger = lTime.triggerTime;
        final LocalDateTime lHist;
        // A scheduled trigger time takes precedence over the recorded history time.
        if (lTrigger != null) {
            lHist = lTrigger.dateTime;
        } else {
            final HistoryItem lHistItem = lTime.history;
            // An item with neither a trigger nor a history entry makes compare throw
            // NullPointerException.
            Intrinsics.checkNotNull(lHistItem);
            lHist = lHistItem.dateTime;
        }
        final LocalTime lTimeOfDay = lHist.toLocalTime();
        final HistoryTriggerTime rTime = (HistoryTriggerTime) rVal;
        final app.reminder.TriggerTime rTrigger = rTime.triggerTime;
        final LocalDateTime rHist;
        if (rTrigger != null) {
            rHist = rTrigger.dateTime;
        } else {
            final HistoryItem rHistItem = rTime.history;
            Intrinsics.checkNotNull(rHistItem);
            rHist = rHistItem.dateTime;
        }
        // Only the LocalTime parts are compared, so an item at 23:00 on an earlier day sorts after
        // one at 08:00 on a later day.
        return ComparisonsKt.compareValues(lTimeOfDay, rHist.toLocalTime());
    }
}
