package support;

import android.database.Cursor;

import kotlin.jvm.internal.Intrinsics;

public final class CursorOutline {
    private CursorOutline() {
    }

    /** The column's text; a null value throws with the given expression as its message. */
    public static String getNonNullString(Cursor cursor, String column, String expression) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        Intrinsics.checkNotNullExpressionValue(value, expression);
        return value;
    }
}
