/*
 * Pairs a HistoryItem with a TriggerTime as an immutable value whose text, hash and equality come
 * from both fields. Either field may be null.
 */
package app.medication.data;

import app.reminder.HistoryItem;
import app.reminder.TriggerTime;

import kotlin.jvm.internal.Intrinsics;

public final class HistoryTriggerTime {

    public final HistoryItem history;

    public final TriggerTime triggerTime;

    @Override
    public String toString() {
        return "HistoryTriggerTime(history=" + this.history + ", triggerTime=" + this
                .triggerTime + ")";
    }

    @Override
    public int hashCode() {
        // Result is 31 * hash(history) + hash(triggerTime) with null counting as 0; hashes 2 and 5
        // give 67.
        final HistoryItem history = this.history;
        int hashCode = 0;
        if (history != null) {
            hashCode = history.hashCode();
        }
        final int n = hashCode * 31;
        final TriggerTime triggerTime = this.triggerTime;
        return n + (triggerTime != null ? triggerTime.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once; otherwise the other must be a HistoryTriggerTime
        // with both fields null-safely equal, so a null argument gives false.
        if (this != obj) {
            if (obj instanceof HistoryTriggerTime) {
                Object obj2 = this.history;
                final HistoryTriggerTime historyTriggerTime = (HistoryTriggerTime) obj;
                if (Intrinsics.areEqual(obj2, historyTriggerTime.history) && Intrinsics
                        .areEqual(this.triggerTime, historyTriggerTime.triggerTime)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public HistoryTriggerTime(HistoryItem history, TriggerTime triggerTime) {
        this.history = history;
        this.triggerTime = triggerTime;
    }
}
