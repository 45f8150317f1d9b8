package app.util

import android.database.Cursor

object DimensionUtils {
    @JvmStatic
    fun getNullableLong(cursor: Cursor, index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
}
