/*
 * Tells RecyclerView's DiffUtil how two lists of Medication differ, so an adapter can apply small
 * updates. Rows count as the same item when their localId matches. Contents count as unchanged
 * only when the two Medications are equal and the old rowId equals the new item's minutes until
 * next due, counted from now. getChangePayload then puts a history flag in a Bundle when the
 * history references differ, so a bound row can update in part.
 */
package app.medication.data;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import app.reminder.Medication;
import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

import java.util.List;

public final class HistoryDiffCallback extends DiffUtil.Callback implements AnkoLogger {

    public final List<Medication> newItems;

    public final List<Medication> oldItems;

    /**
     * Unequal medications return false at once; only equal ones go on to the time check.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final boolean sameItem = Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this
                .newItems.get(newItemPosition));
        boolean result = true;
        if (sameItem) {
            final Long rowId = this.oldItems.get(oldItemPosition).rowId;
            // A null duration maps to a null Long, so two nulls still compare equal below.
            final Duration timestamp = this.newItems.get(newItemPosition).nextDueAfter(LocalDateTime.now());
            Long timestampValue;
            if (timestamp != null) {
                timestampValue = timestamp.toMinutes();
            }
            else {
                timestampValue = null;
            }
            // For example, rowId 30 with a next due 30 minutes away keeps true; rowId null with
            // any due time gives false.
            if (!Intrinsics.areEqual(rowId, timestampValue)) {
                result = false;
            }
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public Object getChangePayload(int oldPosition, int newPosition) {
        final Medication medication = this.newItems.get(newPosition);
        final Medication oldMedication = this.oldItems.get(oldPosition);
        final Bundle bundle = new Bundle();
        // Compares by reference, so a new but equal history object still sets the flag.
        if (medication.history != oldMedication.history) {
            bundle.putBoolean("DIFF_HISTORY", true);
        }
        Bundle payload;
        // An empty bundle becomes null, and a null payload makes the adapter do a full rebind
        // rather than a partial one.
        if (bundle.size() == 0) {
            payload = null;
        } else {
            payload = bundle;
        }
        return payload;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Same localId means the same row even if its fields changed.
        return this.oldItems.get(oldItemPosition).localId == this.newItems.get(newItemPosition).localId;
    }

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    /**
     * Takes the new list first, then the old; both must be non-null and are held by reference.
     */
    public HistoryDiffCallback(List<Medication> newList, List<Medication> oldList) {
        super();
        Intrinsics.checkNotNullParameter(newList, "newList");
        Intrinsics.checkNotNullParameter(oldList, "oldList");
        this.newItems = newList;
        this.oldItems = oldList;
    }
}
