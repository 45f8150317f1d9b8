/*
 * A value type that pairs an int id with display text, with equality and hashing based on both
 * fields.
 */
package app.ratedialog;

import kotlin.jvm.internal.Intrinsics;

public final class SelectorItem2 {
    public final int id;
    public final String text;

    public SelectorItem2(int id, String text) {
        // text must be non-null, and a null throws before any field is set.
        Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.text = text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SelectorItem2) {
                SelectorItem2 selectorItem = (SelectorItem2) obj;
                if (this.id == selectorItem.id && Intrinsics.areEqual(this.text, selectorItem.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For id 2 and text "A" the hash is 2 * 31 + 65 = 127, and equal items always hash alike.
        int i = this.id * 31;
        String str = this.text;
        return i + (str != null ? str.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SelectorItem(id=");
        sb.append(this.id);
        sb.append(", text=");
        return sb.append(this.text).append(")").toString();
    }
}
