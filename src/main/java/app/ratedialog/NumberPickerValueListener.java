/*
 * Forwards each NumberPicker value change to a Kotlin function, passing only the new value and
 * dropping the previous one.
 */
package app.ratedialog;

import android.widget.NumberPicker;

import kotlin.jvm.functions.Function1;

public final class NumberPickerValueListener implements NumberPicker.OnValueChangeListener {
	public final Function1 onChange;
	
	public NumberPickerValueListener(Function1 onChange) {
		this.onChange = onChange;
	}
	
	@Override
	public final void onValueChange(NumberPicker numberPicker, int prev, int current) {
		this.onChange.invoke(current);
	}
}
