package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Reminder;
import app.reminder.TriggerTime;
import i.Pair;
import i.Unit;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Rewrites the stored time of each of the reminder's trigger times, matched by Guid.
 */
public final class TriggerTimeUpdate extends Lambda implements Function1<SQLiteDatabase, Unit> {
    public final MedicationsSQLiteDataStore this$0;
    public final Reminder $triggerTimes;

    public TriggerTimeUpdate(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Reminder reminder) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$triggerTimes = reminder;
    }

    @Override // i.w.b.Function1
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.e(database, "$receiver");
        try {
            // All updates share one transaction: a failure skips setTransactionSuccessful, so
            // endTransaction rolls every update back.
            database.beginTransaction();
            for (TriggerTime triggerTime : this.$triggerTimes.triggerTimes) {
                k.a.a.c.d query = k.a.a.c.b.g(database, "TriggerTime", new Pair("TriggerTime", WeekDays.instance.formatTime(triggerTime.dateTime)));
                query.d("Guid = {guid}", new Pair("guid", triggerTime.id));
                query.a();
            }
            database.setTransactionSuccessful();
            return Unit.a;
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            database.endTransaction();
        }
    }
}
