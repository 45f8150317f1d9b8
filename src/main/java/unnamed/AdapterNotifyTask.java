package unnamed;

import c.f.a.e;
import app.history.HistoryAdapter;

/**
 * Kind 0 calls c_4.f, then c_4.e(position, 50); kind 1 calls e.A on the items before c_4.f. Any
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
                e.A(((HistoryAdapter) this.target).items);
                ((HistoryAdapter) this.target).c_4.f(this.position, 1);

            } else {
                throw null;
            }
        } else {
            ((HistoryAdapter) this.target).c_4.f(this.position, 1);
            ((HistoryAdapter) this.target).c_4.e(this.position, 50);
        }
    }

    public AdapterNotifyTask(int i, int i2, Object target, Object payload) {
        this.kind = i;
        this.position = i2;
        this.target = target;
        this.payload = payload;
    }
}
