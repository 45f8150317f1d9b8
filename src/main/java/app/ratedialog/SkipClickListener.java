/*
 * Dialog button handler with nothing to do on click; its one INSTANCE is reused across dialogs.
 */
package app.ratedialog;

import android.content.DialogInterface;

public final class SkipClickListener implements DialogInterface.OnClickListener {
	public static final SkipClickListener INSTANCE = new SkipClickListener();
	
	@Override
	public final void onClick(DialogInterface it, int which) {
	}
}
