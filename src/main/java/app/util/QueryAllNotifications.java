package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import i.Unit;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

import java.util.List;

/**
 * Appends every Notifications row to the caller's list. The list is not cleared first, so existing
 * entries stay, and an empty table adds nothing.
 */
public final class QueryAllNotifications extends Lambda implements Function1<SQLiteDatabase, Unit> {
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
        Intrinsics.e($receiver, "$receiver");
        // There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
        Cursor cursor = $receiver.rawQuery("SELECT TriggerTimeId, MedicationId,ProfileId,AlarmVersion,Time FROM [Notifications];", null);
        try {
            try {
                while (cursor.moveToNext()) {
                    List list = this.notifications;
                    NotificationDao notificationDao = this.repository;
                    Intrinsics.d(cursor, "cursor");
                    list.add(NotificationDao.fromCursor(notificationDao, cursor));
                }
            } catch (Exception e) {
                this.repository.handleError(e);
                // handleError always throws
                throw null;
            }
        } finally {
            // Runs on every path, including when the error handler throws.
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
