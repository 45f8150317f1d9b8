/*
 * Rewrites the stored time of each TriggerTime of one Reminder, matched by GUID, inside a single
 * transaction, so either every row changes or none does. Times are written through formatTime like
 * other stored times.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Reminder;
import app.reminder.TriggerTime;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TriggerTimeUpdate extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final MedicationsSQLiteDataStore this$0;
    public final Reminder $triggerTimes;

    public TriggerTimeUpdate(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Reminder reminder) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$triggerTimes = reminder;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            database.beginTransaction();
            // An empty triggerTimes list commits an empty transaction.
            for (TriggerTime triggerTime : this.$triggerTimes.triggerTimes) {
                org.jetbrains.anko.db.UpdateQueryBuilder query = org.jetbrains.anko.db.DatabaseKt.update(database, "TriggerTime", new Pair("TriggerTime", WeekDays.instance.formatTime(triggerTime.dateTime)));
                // A GUID with no matching row updates nothing, and that is not checked.
                query.whereArgs("Guid = {guid}", new Pair("guid", triggerTime.id));
                query.exec();
            }
            // Skipped when any update throws. endTransaction then rolls back every earlier update
            // in the loop.
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            database.endTransaction();
        }
    }
}
