/*
 * Inserts one Profile row when invoked with an SQLiteDatabase. The row takes the profile's id as
 * Guid, its first and last names, and the creation time now formatted by WeekDays.formatTime.
 * Deleted and Active are both 0, so a newly inserted profile is neither deleted nor active.
 * Exceptions go to the repository's logAndRethrow.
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

public final class InsertProfile extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    public final ProfileStore repository;
    public final Profile profile;
    public final LocalDateTime now;

    public InsertProfile(ProfileStore repository, Profile profile, LocalDateTime now) {
        super(1);
        this.repository = repository;
        this.profile = profile;
        this.now = now;
    }

    @Override
    public Object invoke(SQLiteDatabase database) {
        SQLiteDatabase $receiver = database;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        try {
            Profile profile = this.profile;
            String id = profile.id;
            WeekDays weekDays = WeekDays.instance;
            LocalDateTime now = this.now;
            // now must not be null; the check throws before any row is written.
            Intrinsics.checkNotNullExpressionValue(now, "now");
            String createdAt = weekDays.formatTime(now);
            Pair[] values = new Pair[6];
            String key = "Guid";
            values[0] = new Pair(key, id);
            String key2 = "CreatedAt";
            values[1] = new Pair(key2, createdAt);
            String key3 = "Deleted";
            values[2] = new Pair(key3, 0);
            String key4 = "FirstName";
            values[3] = new Pair(key4, profile.firstName);
            String key5 = "LastName";
            values[4] = new Pair(key5, profile.lastName);
            String key6 = "Active";
            values[5] = new Pair(key6, 0);
            // Returns whatever Anko's insert call returns for the six column values.
            return org.jetbrains.anko.db.DatabaseKt.insert($receiver, "Profile", values);
        } catch (Exception e) {
            this.repository.logAndRethrow(e);
            // handleError always throws
            throw null;
        }
    }
}
