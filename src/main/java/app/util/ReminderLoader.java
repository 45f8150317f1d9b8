/*
 * Runs the store's reminderGuidQuery, which takes no arguments. Each returned row is attached to
 * its already loaded Medication by GUID through the store's readReminder. $medicationsByGuid must
 * contain every GUID the query returns.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reminder.Medication;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class ReminderLoader extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final MedicationsSQLiteDataStore this$0;
    public final Map $medicationsByGuid;

    public ReminderLoader(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Map map) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$medicationsByGuid = map;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        Cursor cursor = database.rawQuery(this.this$0.reminderGuidQuery, null);
        try {
            while (cursor.moveToNext()) {
                // The row's Guid column is the lookup key into $medicationsByGuid.
                String guid = cursor.getString(cursor.getColumnIndex("Guid"));
                MedicationsSQLiteDataStore medicationsSQLiteDataStore = this.this$0;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                Medication medication = (Medication) this.$medicationsByGuid.get(guid);
                if (medication != null) {
                    MedicationsSQLiteDataStore.access$readReminder(medicationsSQLiteDataStore, cursor, medication);
                } else {
                    // A GUID with no loaded medication stops the whole load. The
                    // IllegalStateException names that GUID and, because it is raised inside the
                    // try, reaches logAndRethrow.
                    throw new IllegalStateException(("loadReminders missing medication " + guid).toString());
                }
            }
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            // Closed whether the loop ends normally or throws.
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
