/*
 * Dialog button listener that does nothing. The shared INSTANCE serves buttons whose click should
 * only close the dialog.
 */
package app.history;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogListener INSTANCE = new NoOpDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
