/*
 * Runs the store's reminderSnapshotQuery for one medication GUID. For each row it finds the
 * already loaded Medication by the row's Id and passes the cursor and that medication to the
 * store's readReminder. $medicationsById must already hold every medication the query can return.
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

public final class MedicationHistoryLoader extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final String $medicationGuid;
    public final Map $medicationsById;
    public final MedicationsSQLiteDataStore this$0;

    public MedicationHistoryLoader(MedicationsSQLiteDataStore medicationsSQLiteDataStore, String medicationGuid, Map map) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$medicationGuid = medicationGuid;
        this.$medicationsById = map;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        // The same GUID fills all three placeholders of the shared query, so this array must stay
        // the same length as that SQL's placeholder count.
        Cursor cursor = database.rawQuery(this.this$0.reminderSnapshotQuery, new String[]{this.$medicationGuid, this.$medicationGuid, this.$medicationGuid});
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("Id"));
                MedicationsSQLiteDataStore medicationsSQLiteDataStore = this.this$0;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                // MapsKt.getValue throws NoSuchElementException when the id is absent, and the
                // catch below sends it to logAndRethrow. The long id is boxed to Long, so a map
                // keyed by Integer would never match.
                MedicationsSQLiteDataStore.access$readReminder(medicationsSQLiteDataStore, cursor, (Medication) kotlin.collections.MapsKt.getValue(this.$medicationsById, id));
            }
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
