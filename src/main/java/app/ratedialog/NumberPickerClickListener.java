/*
 * Confirm-button handler of a number picker dialog: it copies the picker's value into the shared
 * result holder, which NumberPickerDismissListener passes on when the dialog closes.
 */
package app.ratedialog;

import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class NumberPickerClickListener implements DialogInterface.OnClickListener {
	public final FrameLayout layout;
	public final NumberPicker picker;
	public final Ref.ObjectRef result;
	public final Function1 onSelected;
	
	public NumberPickerClickListener(CharSequence title, FrameLayout layout, String positiveText, NumberPicker picker, Ref.ObjectRef result, String negativeText, Function1 onSelected) {
		this.layout = layout;
		this.picker = picker;
		this.result = result;
		this.onSelected = onSelected;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int index) {
		// Clearing focus first commits a value still being typed in the picker's text field, so
		// that getValue returns it.
		this.picker.clearFocus();
		this.result.element = this.picker.getValue();
	}
}
