/*
 * Value object for one day choice in a multi-select list, holding display text, a day of week and
 * a mutable checked flag; equals, hashCode and toString all cover all three fields.
 */
package app.ratedialog;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.DayOfWeek;

public final class SelectorItem {
	public final String text;
	public final DayOfWeek dayOfWeek;
	public boolean checked;
	
	public SelectorItem(String text, DayOfWeek dayOfWeek, boolean checked) {
		Intrinsics.checkNotNullParameter(text, "text");
		Intrinsics.checkNotNullParameter(dayOfWeek, "dayOfWeek");
		this.text = text;
		this.dayOfWeek = dayOfWeek;
		this.checked = checked;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof SelectorItem) {
				SelectorItem item = (SelectorItem)other;
				if (Intrinsics.areEqual(this.text, item.text) && Intrinsics.areEqual(this.dayOfWeek, item.dayOfWeek) && this.checked == item.checked) {
					return true;
				}
			}
			
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public int hashCode() {
		String text = this.text;
		// The hash is (text hash × 31 + day hash) × 31, plus 1 if checked, else 0. Toggling
		// checked therefore changes it, and an item kept in a hash set or used as a map key is no
		// longer found after toggling.
		int result = (text != null ? text.hashCode() : 0) * 31;
		DayOfWeek dayOfWeek = this.dayOfWeek;
		result = (result + (dayOfWeek != null ? dayOfWeek.hashCode() : 0)) * 31;
		return result + (this.checked ? 1 : 0);
	}
	
	@Override
	public String toString() {
		return "MultiSelectorItem(text=" + this.text + ", dayOfWeek=" + this.dayOfWeek + ", checked=" + this.checked + ")";
	}
}
