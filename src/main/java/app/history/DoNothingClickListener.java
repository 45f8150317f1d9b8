/*
 * Stateless dialog button listener whose click is a no-op. It holds no state, so one shared
 * INSTANCE serves every use.
 */
package app.history;

import android.content.DialogInterface;

public final class DoNothingClickListener implements DialogInterface.OnClickListener {
    public DoNothingClickListener() {
    }

    public static final DoNothingClickListener INSTANCE = new DoNothingClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
