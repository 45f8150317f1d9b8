package app.medication.data;

import android.os.Bundle;

import app.reminder.Medication;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class HistoryDiffCallback extends g.t.b.n.b implements k.a.a.b {

    public final List<Medication> newItems;

    public final List<Medication> oldItems;

    /**
     * Contents match only when the medications are equal and the old rowId equals the new item's
     * timestamp value; a null timestamp matches only a null rowId.
     */
    @Override
    public boolean a(int oldItemPosition, int newItemPosition) {
        final boolean sameItem = Intrinsics.areEqual(this.oldItems.get(oldItemPosition), this
                .newItems.get(newItemPosition));
        boolean result = true;
        if (sameItem) {
            final Long rowId = this.oldItems.get(oldItemPosition).rowId;
            // Mask 1 leaves the second argument at its default
            final k.b.a.d timestamp = Medication.getTimestamp(this.newItems.get(newItemPosition), null, 1);
            Long timestampValue;
            if (timestamp != null) {
                timestampValue = timestamp.u();
            }
            else {
                timestampValue = null;
            }
            if (!Intrinsics.areEqual(rowId, timestampValue)) {
                result = false;
            }
        }
        else {
            result = false;
        }
        c.f.a.e.t(this);
        return result;
    }

    /**
     * history is compared by reference, so an equal but replaced list still sets DIFF_HISTORY; an
     * empty bundle becomes null, meaning no payload.
     */
    @Override
    public Object c(int oldPosition, int newPosition) {
        final Medication medication = this.newItems.get(newPosition);
        final Medication oldMedication = this.oldItems.get(oldPosition);
        final Bundle bundle = new Bundle();
        if (medication.history != oldMedication.history) {
            bundle.putBoolean("DIFF_HISTORY", true);
        }
        Bundle payload;
        if (bundle.size() == 0) {
            payload = null;
        } else {
            payload = bundle;
        }
        return payload;
    }

    /**
     * Identity rests on localId alone.
     */
    @Override
    public boolean b(int oldItemPosition, int newItemPosition) {
        return this.oldItems.get(oldItemPosition).localId == this.newItems.get(newItemPosition).localId;
    }

    @Override
    public int e() {
        return this.oldItems.size();
    }

    @Override
    public String getLoggerTag() {
        return c.f.a.e.t(this);
    }

    @Override
    public int d() {
        return this.newItems.size();
    }

    /**
     * New list first, old list second; both are kept as given, not copied.
     */
    public HistoryDiffCallback(List<Medication> newList, List<Medication> oldList) {
        super();
        Intrinsics.checkNotNullParameter(newList, "newList");
        Intrinsics.checkNotNullParameter(oldList, "oldList");
        this.newItems = newList;
        this.oldItems = oldList;
    }
}
