/*
 * Deletes the Notifications rows whose TriggerTimeId equals the given id and returns the result of
 * Anko's delete call. The id is bound to the {triggerTimeId} placeholder through the Pair rather
 * than written into the SQL text. Any exception goes to the repository's logAndRethrow.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteNotificationByTriggerTime extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    public final NotificationDao repository;
    public final String triggerTimeId;

    public DeleteNotificationByTriggerTime(NotificationDao repository, String triggerTimeId) {
        super(1);
        this.repository = repository;
        this.triggerTimeId = triggerTimeId;
    }

    @Override
    public Object invoke(SQLiteDatabase database) {
        SQLiteDatabase $receiver = database;
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        try {
            String id = this.triggerTimeId;
            Pair[] values = new Pair[1];
            String key = "triggerTimeId";
            values[0] = new Pair(key, id);
            return org.jetbrains.anko.db.DatabaseKt.delete($receiver, "Notifications", "TriggerTimeId = {triggerTimeId}", values);
        } catch (Exception e) {
            this.repository.logAndRethrow(e);
            // handleError always throws
            throw null;
        }
    }
}
