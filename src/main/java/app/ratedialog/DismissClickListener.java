/*
 * Dialog button handler with an empty body; its single shared INSTANCE can be passed wherever a
 * listener is required.
 */
package app.ratedialog;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public static final DismissClickListener INSTANCE = new DismissClickListener();
	
	@Override
	public final void onClick(DialogInterface it, int which) {
	}
}
