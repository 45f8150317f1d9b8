/*
 * Scrolls a RecyclerView to the adapter row whose medication has a given localId. As a Runnable,
 * it looks up the adapter's items at the moment it runs, not when it is created.
 */
package app.history;

import androidx.recyclerview.widget.RecyclerView;

import app.reminder.Medication;

import java.util.Iterator;

public final class ScrollToMedicationRunnable implements Runnable {

    public final BaseMedicationAdapter adapter;
    public final long medicationId;
    public final RecyclerView recyclerView;

    public ScrollToMedicationRunnable(BaseMedicationAdapter baseMedicationAdapter, long j, RecyclerView recyclerView) {
        this.adapter = baseMedicationAdapter;
        this.medicationId = j;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void run() {
        Object medication;
        BaseMedicationAdapter adapter2 = this.adapter;
        long j = this.medicationId;
        // Linear search for the first item with a matching localId. Every item is cast to
        // Medication, so the list must hold only medications.
        Iterator it = adapter2.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                medication = null;
                break;
            }
            medication = it.next();
            if (((Medication) medication).localId == j) {
                break;
            }
        }
        Medication modelAt = (Medication) medication;
        // indexOf turns the match back into a position, and a miss gives -1.
        int indexOf = modelAt != null ? adapter2.items.indexOf(modelAt) : -1;
        // With no match the list stays where it is.
        if (indexOf != -1) {
            this.recyclerView.scrollToPosition(indexOf);
        }
    }
}
