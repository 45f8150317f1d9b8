/*
 * Dismiss handler of a multi-select dialog: on any dismissal it passes the shared flag to
 * onClosed, which is true once MultiSelectClickListener has run.
 */
package app.ratedialog;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class MultiSelectDismissListener implements DialogInterface.OnDismissListener {
	public final List items;
	public final Function1 onSelected;
	public final Ref.BooleanRef selection;
	public final Function1 onClosed;
	
	public MultiSelectDismissListener(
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
	public final void onDismiss(DialogInterface dialog) {
		// Runs however the dialog closes, so onClosed gets true after the button click and
		// otherwise the flag's starting value.
		this.onClosed.invoke(this.selection.element);
	}
}
