/*
 * Dialog button handler that performs no action, shared through its single INSTANCE by every
 * caller.
 */
package app.ratedialog;

import android.content.DialogInterface;

public final class IgnoreClickListener implements DialogInterface.OnClickListener {
	public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();
	
	@Override
	public final void onClick(DialogInterface it, int which) {
	}
}
