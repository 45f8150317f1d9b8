/*
 * Dismiss handler of a number picker dialog that passes the shared result to onSelected whenever
 * the dialog closes.
 */
package app.ratedialog;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class NumberPickerDismissListener implements DialogInterface.OnDismissListener {
	public final FrameLayout layout;
	public final Ref.ObjectRef result;
	public final Function1 onSelected;
	
	public NumberPickerDismissListener(CharSequence title, FrameLayout layout, String positiveText, NumberPicker picker, Ref.ObjectRef result, String negativeText, Function1 onSelected) {
		this.layout = layout;
		this.result = result;
		this.onSelected = onSelected;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Holds the Integer stored by NumberPickerClickListener, or the holder's starting value if
		// the dialog closed without that click; any other type throws here.
		this.onSelected.invoke((Integer) this.result.element);
	}
}
