/*
 * Loads all profiles not marked deleted into the given list. Each profile is built from its first
 * name, optional last name, active flag and guid. Errors are logged through the owner and
 * rethrown, and the cursor closes either way.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reminder.Profile;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class LoadProfilesAction extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final ProfileStore owner;
  public final List profiles;

  public LoadProfilesAction(ProfileStore owner, String renamed, List profiles) {
    super(1);
    this.owner = owner;
    this.profiles = profiles;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");
    // Deleted <> 1 also excludes rows whose Deleted is NULL, since the comparison is then unknown.
    final Cursor cursor = $receiver.rawQuery("SELECT Guid,FirstName, LastName, Active FROM Profile WHERE Profile.Deleted <> 1", null);
    try {
      Cursor it = cursor;
      while (it.moveToNext()) {
        int lastNameIndex = it.getColumnIndex("LastName");
        profiles.add(new Profile(
            it.getString(it.getColumnIndex("FirstName")),
            it.isNull(lastNameIndex) ? null : it.getString(lastNameIndex),
            it.getInt(it.getColumnIndex("Active")) == 1,
            null,
            null,
            null,
            null,
            null,
            it.getString(it.getColumnIndex("Guid")),
            248
        ));
      }
    } catch (Exception ex) {
      owner.logAndRethrow(ex);
    } finally {
      cursor.close();
    }

    return Unit.INSTANCE;
  }
}
