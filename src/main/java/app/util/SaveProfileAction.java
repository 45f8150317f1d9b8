package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Profile;
import i.Pair;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;
import k.b.a.LocalDateTime;

/**
 * Writes the profile's names and the given timestamp to the Profile row whose Guid matches the
 * profile.
 */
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
    Intrinsics.e($receiver, "$receiver");

    try {
      final k.a.a.c.d build = k.a.a.c.b.g($receiver, "Profile", new Pair[]{new Pair<>("FirstName", profile.firstName), new Pair<>("LastName", profile.lastName), new Pair<>("UpdatedAt", WeekDays.instance.formatTime(timestamp))});

      // The {guid} placeholder takes profile.id, so only the matching row changes.
      build.d("Guid = {guid}", new Pair[]{new Pair<>("guid", profile.id)});
      return build.a();
    } catch (Exception ex) {
      this.owner.logAndRethrow(ex);
    }

    // Reached only if logAndRethrow returns, which it never does.
    return null;
  }
}
