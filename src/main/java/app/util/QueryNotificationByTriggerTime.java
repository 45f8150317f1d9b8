/*
 * Runs against the SQLiteDatabase passed to invoke and hands its result back through the shared
 * ObjectRef, because invoke itself only returns Unit, so the result is visible only through
 * holder.element.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reminder.NotificationData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Looks up one notification by trigger time id and stores it in holder.element. When no row matches,
 * holder is left as it was.
 */
public final class QueryNotificationByTriggerTime extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NotificationDao repository;
    public final String triggerTimeId;
    public final ObjectRef<NotificationData> holder;

    public QueryNotificationByTriggerTime(NotificationDao repository, String triggerTimeId, ObjectRef<NotificationData> holder) {
        super(1);
        this.repository = repository;
        this.triggerTimeId = triggerTimeId;
        this.holder = holder;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        SQLiteDatabase $receiver = database;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        // The trigger time id is bound as the ? argument instead of being written into the SQL,
        // and the column list matches what NotificationDao.fromCursor reads.
        Cursor cursor = $receiver.rawQuery("SELECT TriggerTimeId, MedicationId,ProfileId,AlarmVersion,Time FROM [Notifications] WHERE TriggerTimeId = ?;", new String[]{this.triggerTimeId});
        try {
            try {
                // Only the first matching row is read; further rows with the same id are ignored.
                if (cursor.moveToNext()) {
                    NotificationDao notificationDao = this.repository;
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    this.holder.element = NotificationDao.fromCursor(notificationDao, cursor);
                }
            } catch (Exception e) {
                this.repository.logAndRethrow(e);
                // handleError always throws
                throw null;
            }
        } finally {
            // Closing in finally releases the cursor whether the read succeeded or logAndRethrow
            // threw.
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
