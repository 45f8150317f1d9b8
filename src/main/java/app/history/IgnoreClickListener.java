/*
 * Stateless dialog button listener whose click is a no-op. It holds no state, so one shared
 * INSTANCE serves every use.
 */
package app.history;

import android.content.DialogInterface;

public final class IgnoreClickListener implements DialogInterface.OnClickListener {
    public IgnoreClickListener() {
    }

    public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
