package app.history

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Runs on the main thread. It skips the scroll when the target is already between first and last
 * inclusive. Otherwise it calls m0 and then the callback.
 */
class ScrollToPositionTask(
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val callback: ((item: Int) -> Unit)?
) : Runnable {
    override fun run() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val view1 = layoutManager.o1(0, layoutManager.y(), true, false)
        // A null view gives -1, so every position passes this check.
        val first = if (view1 == null) -1 else com.solnevio.TakeYourPills.R(view1)
        if (position >= first) {
            val view2 = layoutManager.o1(layoutManager.y() - 1, -1, true, false)
            // A null view gives last = -1, so the early return never happens and the scroll always
            // runs.
            val last = if (view2 != null) com.solnevio.TakeYourPills.R(view2) else -1
            if (position <= last) {
                return
            }
        }
        recyclerView.m0(position)
        callback?.invoke(position)
    }
}
