/*
 * Immutable option holding an id, a display text and an index, with equality by identity; toString
 * returns the text, so adapters that display toString show it.
 */
package app.ratedialog;

import kotlin.jvm.internal.Intrinsics;

public final class OptionItem {
	public final String id;
	public final String text;
	public final int index;
	
	public OptionItem(String id, String text, int index) {
		Intrinsics.checkNotNullParameter(id, "id");
		Intrinsics.checkNotNullParameter(text, "text");
		this.id = id;
		this.text = text;
		this.index = index;
	}
	
	@Override
	public String toString() {
		return this.text;
	}
}
