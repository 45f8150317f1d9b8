/*
 * Dialog button listener whose click does nothing; the single shared INSTANCE serves every caller,
 * and the dialog's own button handling closes it.
 */
package app.history;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
