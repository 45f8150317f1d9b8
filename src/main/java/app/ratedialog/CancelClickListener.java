/*
 * Dialog button handler that does nothing itself; one shared INSTANCE serves every dialog using
 * it.
 */
package app.ratedialog;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
	public static final CancelClickListener INSTANCE = new CancelClickListener();
	
	@Override
	public final void onClick(DialogInterface it, int which) {
	}
}
