/*
 * Adapts a Kotlin function into a NumberPicker formatter; the function must return a String, or
 * the cast throws ClassCastException.
 */
package app.ratedialog;

import android.widget.NumberPicker;

import kotlin.jvm.functions.Function1;

public final class NumberFormatter implements NumberPicker.Formatter {
	public final Function1 callback;
	
	public NumberFormatter(Function1 callback) {
		this.callback = callback;
	}
	
	@Override
	public final String format(int it) {
		return (String)this.callback.invoke(it);
	}
}
