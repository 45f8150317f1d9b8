/*
 * Abstract RecyclerView adapter base that keeps a list of Medication rows for subclasses to bind.
 * updateItems swaps in a new list through DiffUtil, so only rows that changed are notified. The
 * scroll methods look up a medication by uid in that same list and post a ScrollToPositionTask to
 * the main thread.
 */
package app.history

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.medication.data.HistoryDiffCallback
import app.reminder.Medication
import com.solnevio.TakeYourPills.MainActivity

abstract class BaseMedicationAdapter<T : RecyclerView.ViewHolder, TFragment : ReminderBaseFragment>(
    val fragment: TFragment,
    setHasStableIds: Boolean
) :
    RecyclerView.Adapter<T>() {

    @JvmField
    var items: MutableList<Medication>

    init {
        items = ArrayList()
    }

    fun scrollToPendingMedication(recyclerView: RecyclerView, callback: ((position: Int) -> Unit)?) {
        val activity = fragment.activity
        if (activity is MainActivity) {
            val medicationId = activity.pendingMedicationId
            if (medicationId != null) {
                scrollToMedication(recyclerView, medicationId, callback)
                activity.pendingMedicationId = null
            }
        }
    }

    fun scrollToMedication(
        recyclerView: RecyclerView,
        medicationId: String,
        callback: ((position: Int) -> Unit)?
    ) {
        // Gives -1 when no row has the uid, and then nothing is posted.
        val item = items.find { x -> x.uid == medicationId };
        val md = if (item != null) items.indexOf(item) else -1
        if (md != -1) {
            Handler(Looper.getMainLooper()).post(ScrollToPositionTask(recyclerView, md, callback))
        }
    }

    fun updateItems(updatedItems: List<Medication>) {
        // The diff is computed before items is replaced, since it needs the old list to compare
        // against.
        val diffResult = DiffUtil.calculateDiff(HistoryDiffCallback(updatedItems, items))

        items = updatedItems
            .map {
                val copy = it.copy()
                // Each row is a copy whose rowId is the minutes until its next due time, or null
                // when nextDueAfter gives null.
                copy.rowId = copy.nextDueAfter()?.toMinutes()
                copy
            }
            .toMutableList()

        diffResult.dispatchUpdatesTo(this)
    }
}
