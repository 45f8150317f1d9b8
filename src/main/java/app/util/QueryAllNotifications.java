/*
 * Reads every row of the Notifications table and appends one NotificationData per row, in cursor
 * order, to the list given to the constructor. The list is not cleared first, so it must start
 * empty to hold only these rows, and an empty table leaves it unchanged. Read errors go to the
 * repository's logAndRethrow, and the finally block closes the cursor on both paths.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class QueryAllNotifications extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NotificationDao repository;
    public final List notifications;

    public QueryAllNotifications(NotificationDao repository, List list) {
        super(1);
        this.repository = repository;
        this.notifications = list;
    }

    @Override
    public Unit invoke(SQLiteDatabase database) {
        SQLiteDatabase $receiver = database;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        Cursor cursor = $receiver.rawQuery("SELECT TriggerTimeId, MedicationId,ProfileId,AlarmVersion,Time FROM [Notifications];", null);
        try {
            try {
                while (cursor.moveToNext()) {
                    List list = this.notifications;
                    NotificationDao notificationDao = this.repository;
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    list.add(NotificationDao.fromCursor(notificationDao, cursor));
                }
            } catch (Exception e) {
                this.repository.logAndRethrow(e);
                // handleError always throws
                throw null;
            }
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
