/*
 * Turns a click on a list dialog row into a callback with the matching SelectorItem2, looked up by
 * its position in options.
 */
package app.ratedialog;

import android.content.DialogInterface;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SelectorClickListener implements DialogInterface.OnClickListener {
    public final List items;
    public final Function1 onItemSelected;
    public final SelectorItem2[] options;

    public SelectorClickListener(CharSequence charSequence, List list, Function1 onItemSelected, SelectorItem2[] options, String str) {
        this.items = list;
        this.onItemSelected = onItemSelected;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        // which indexes options directly, so options must follow the order of the rows shown, and
        // an index outside 0 to length minus one throws.
        this.onItemSelected.invoke(this.options[which]);
    }
}
