package unnamed;

import kotlin.collections.CollectionsKt;
import app.history.HistoryAdapter;

/**
 * Kind 0 reports the loading row at position replaced by the payload's count of new rows; kind 1
 * removes the last item (the loading row) and reports it removed. Any
 * other kind throws a NullPointerException.
 */
public final class AdapterNotifyTask implements Runnable {

    public final Object payload;
    public final int position;
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                CollectionsKt.removeLast(((HistoryAdapter) this.target).items);
                ((HistoryAdapter) this.target).notifyItemRemoved(this.position);

            } else {
                throw null;
            }
        } else {
            ((HistoryAdapter) this.target).notifyItemRemoved(this.position);
            ((HistoryAdapter) this.target).notifyItemRangeInserted(this.position, (Integer) this.payload);
        }
    }

    public AdapterNotifyTask(int i, int i2, Object target, Object payload) {
        this.kind = i;
        this.position = i2;
        this.target = target;
        this.payload = payload;
    }
}
