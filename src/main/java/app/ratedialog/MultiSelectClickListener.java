/*
 * Button handler of a multi-select dialog that only sets the shared selection flag to true;
 * MultiSelectDismissListener later reads that same flag when the dialog closes.
 */
package app.ratedialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class MultiSelectClickListener implements DialogInterface.OnClickListener {
	public final List items;
	public final Function1 onSelected;
	public final Ref.BooleanRef selection;
	public final Function1 onClosed;
	
	public MultiSelectClickListener(
			CharSequence title,
			List items,
			SelectorItem[] selectorItems,
			Function1 onSelected,
			String positiveText,
			Ref.BooleanRef selection,
			String negativeText,
			Function1 onClosed
	) {
		this.items = items;
		this.onSelected = onSelected;
		this.selection = selection;
		this.onClosed = onClosed;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		// The clicked index is ignored, so any click on this button counts as confirmation.
		this.selection.element = true;
	}
}
