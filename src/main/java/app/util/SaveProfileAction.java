/*
 * Updates the first name, last name and update time of the profile row whose Guid matches the
 * profile's id, and returns the value produced by running the update. On an exception it logs and
 * rethrows through the owner. The trailing null is therefore not returned after a failure.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Profile;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDateTime;

public final class SaveProfileAction extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
  public final ProfileStore owner;
  public final Profile profile;
  public final LocalDateTime timestamp;

  public SaveProfileAction(ProfileStore owner, Profile profile, LocalDateTime timestamp) {
    super(1);
    this.owner = owner;
    this.profile = profile;
    this.timestamp = timestamp;
  }

  @Override
  public Object invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");

    try {
      final org.jetbrains.anko.db.UpdateQueryBuilder query = org.jetbrains.anko.db.DatabaseKt.update($receiver, "Profile", new Pair[]{new Pair<>("FirstName", profile.firstName), new Pair<>("LastName", profile.lastName), new Pair<>("UpdatedAt", WeekDays.instance.formatTime(timestamp))});

      // The {guid} placeholder is filled from the pair named guid.
      query.whereArgs("Guid = {guid}", new Pair[]{new Pair<>("guid", profile.id)});
      return query.exec();
    } catch (Exception ex) {
      this.owner.logAndRethrow(ex);
    }

    return null;
  }
}
