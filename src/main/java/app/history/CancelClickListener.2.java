package app.history;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Does nothing on its own; one shared instance is reused.
     */
    public static final CancelClickListener        instance = new CancelClickListener();

    @Override
    public final void                       onClick(DialogInterface dialog, int which) { }
}
