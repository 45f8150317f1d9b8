/*
 * Caches the UserPreferences table as an in-memory key-to-value map, loaded once through the
 * database helper, and serves reads from that cache. Loading fills a fresh LinkedHashMap and only
 * then publishes it and sets loaded. Writes replace the database row first and then update the
 * cached map, which keeps the two in step. A database error during a write is logged and rethrown.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DatabasePreferences extends ErrorLoggingBase {
  public Map<String, String> items;
  public boolean loaded;
  public final MedicationDbHelper databaseHelper;

  public static Map<String, String> getItems(
      DatabasePreferences prefs,
      boolean reload,
      int mask
  ) {
    // Mask bit 1 forces reload to false, so getItems() never reloads. Passing reload true clears
    // loaded, so loadItems reads the table again.
    if ((mask & 1) != 0) reload = false;

    if (reload) prefs.loaded = false;

    prefs.loadItems();

    Map<String, String> items = prefs.items;
    if (items == null) {
      Intrinsics.throwUninitializedPropertyAccessException("_items");
      throw null;
    }
    return items;
  }

  public final Map<String, String> getItems() {
    return getItems(this, false, 1);
  }

  public final void loadItems() {
    if (this.loaded) {
      return;
    }

    LinkedHashMap<String, String> values = new LinkedHashMap<>();

    // LoadPreferencesAction fills values inside the helper's database use block before the map is
    // published.
    this.databaseHelper.use(new LoadPreferencesAction(this, values));

    this.items = values;
    this.loaded = true;
  }

  public DatabasePreferences(MedicationDbHelper databaseHelper) {
    super();
    Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
    this.databaseHelper = databaseHelper;
  }

  public final boolean getBoolean(String key, boolean def) {
    Intrinsics.checkNotNullParameter(key, "key");
    final CharSequence value = getItems(this, false, 1).get(key);
    // Missing or blank values give def. Any other text parses as true only if it equals "true"
    // ignoring case.
    String s = (value == null || kotlin.text.StringsKt.isBlank(value)) ? null : getItems(this, false, 1).get(key);
    if (s == null) return def;
    else return Boolean.parseBoolean(s);
  }

  public final void putItem(String key, String value) {
    Intrinsics.checkNotNullParameter(key, "key");
    // Loads first so that items exists when the action below writes into it.
    loadItems();

    // Replaces the row in the database, then mirrors the value into the cached map
    final class PutItemAction extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
      PutItemAction() {
        super(1);
      }

      @Override
      public Unit invoke(SQLiteDatabase $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        try {
          // A replace result of zero or less counts as failure. The cached map is updated only
          // after a successful replace.
          if (org.jetbrains.anko.db.DatabaseKt.replace($receiver, "UserPreferences", new Pair[]{new Pair<>("key", key), new Pair<>("val", value)}) <= 0L) {
            throw new Exception("UpdateItemAsync - Replace User Preferences returns no results!");
          }
          Map<String, String> cached = DatabasePreferences.this.items;
          if (cached == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_items");
            throw null;
          }
          cached.put(key, value);
        } catch (Exception ex) {
          DatabasePreferences.this.logAndRethrow(ex);
        }
        return Unit.INSTANCE;
      }
    }

    databaseHelper.use(new PutItemAction());
  }
}
