/*
 * Drives DiffUtil over two lists of HistoryAdapter.HistoryItem. Rows are the same item when their
 * stable ids are equal, and unchanged when the items are equal by equals. No payload is given, so
 * each changed row gets a full rebind.
 */
package app.medication.data;

import androidx.recyclerview.widget.DiffUtil;

import app.history.HistoryAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MedicationDiffCallback extends DiffUtil.Callback {

    public final List<HistoryAdapter.HistoryItem> newItems;

    public final List<HistoryAdapter.HistoryItem> oldItems;

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this
                .newItems.get(newItemPosition));
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The null-safe comparison lets two null stable ids match.
        return Intrinsics.areEqual(this.oldItems.get(oldItemPosition).getStableId(), this
                .newItems.get(newItemPosition).getStableId());
    }

    @Override
    public int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return this.newItems.size();
    }

    public MedicationDiffCallback(List<? extends HistoryAdapter.HistoryItem> newList, List<? extends HistoryAdapter.HistoryItem> oldList) {
        super();
        Intrinsics.checkNotNullParameter(newList, "newList");
        Intrinsics.checkNotNullParameter(oldList, "oldList");
        // The wildcard lists are cast to the exact element type only to be stored; they are only
        // read here.
        this.newItems = (List<HistoryAdapter.HistoryItem>) newList;
        this.oldItems = (List<HistoryAdapter.HistoryItem>) oldList;
    }
}
