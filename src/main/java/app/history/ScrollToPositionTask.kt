/*
 * Scrolls a LinearLayoutManager list to a position and calls the callback, unless that row is
 * already fully visible.
 */
package app.history

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollToPositionTask(
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val callback: ((item: Int) -> Unit)?
) : Runnable {
    override fun run() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
        // With rows 3 to 7 fully visible, position 5 returns without scrolling or calling back,
        // while position 9 scrolls.
        if (position >= first) {
            val last = layoutManager.findLastCompletelyVisibleItemPosition()
            if (position <= last) {
                return
            }
        }
        recyclerView.scrollToPosition(position)
        callback?.invoke(position)
    }
}
