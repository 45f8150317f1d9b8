/*
 * Reads every key and value from the UserPreferences table into the map it was given, for
 * DatabasePreferences to cache. A null value column is stored as a null value, and a repeated key
 * keeps the last row read. Read errors are logged through the owner and rethrown, and the cursor
 * closes either way.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class LoadPreferencesAction extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final DatabasePreferences owner;
  public final Map items;

  public LoadPreferencesAction(DatabasePreferences owner, Map items) {
    super(1);
    this.owner = owner;
    this.items = items;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");
    final Cursor cursor = $receiver.rawQuery("SELECT [Key], [Val] FROM [UserPreferences];", null);
    try {
      Cursor it = cursor;
      while (it.moveToNext()) {
        int valIndex = it.getColumnIndex("Val");
        items.put(
            it.getString(it.getColumnIndex("Key")),
            it.isNull(valIndex) ? null : it.getString(valIndex)
        );
      }
    } catch (Exception ex) {
      owner.logAndRethrow(ex);
    } finally {
      cursor.close();
    }

    return Unit.INSTANCE;
  }
}
