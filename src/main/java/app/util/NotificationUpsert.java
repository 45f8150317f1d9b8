/*
 * Inserts or replaces the Notifications row for one NotificationData and treats a non-positive
 * result as failure. Time is stored through formatTime, like other stored times.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.NotificationData;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NotificationUpsert extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NotificationDao this$0;
    public final NotificationData $notification;

    public NotificationUpsert(NotificationDao notificationDao, NotificationData notificationData) {
        super(1);
        this.this$0 = notificationDao;
        this.$notification = notificationData;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            // Anko's replace uses SQLite's replace conflict handling, so a row that clashes with
            // an existing one on a unique constraint is deleted and written anew. The call returns
            // the new row id, or -1 on error.
            if (org.jetbrains.anko.db.DatabaseKt.replace(database, "Notifications", new Pair("TriggerTimeId", this.$notification.triggerTimeId), new Pair("MedicationId", this.$notification.medicationId), new Pair("ProfileId", this.$notification.profileId), new Pair("AlarmVersion", this.$notification.alarmVersion), new Pair("Time", WeekDays.instance.formatTime(this.$notification.time))) > 0) {
                return Unit.INSTANCE;
            }
            // This exception is raised inside the try, so it also passes through logAndRethrow.
            throw new Exception("NotificationDataStore.addOrUpdateItemAsync - returns no results!");
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
