/*
 * Shared, stateless no-op handlers for a dialog button. LogPreviousDialog passes INSTANCE as its
 * Cancel button, so a click adds nothing beyond the dialog's own dismissal.
 */
package app.history;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {
    }

    public static final CancelClickListener INSTANCE = new CancelClickListener();

    public static final CancelClickListener        instance = new CancelClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
