/*
 * Loads the recent intake history of every non-deleted medication that belongs to an active
 * profile, measured against $date. Each resulting row goes to the store's readMedication together
 * with the shared $medicationsById map. A medication with no history still yields one row, and its
 * TakenAt and TriggerTimeGuid are NULL.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class LatestHistoryQuery extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final String $date;
    public final Map $medicationsById;
    public final MedicationsSQLiteDataStore this$0;

    public LatestHistoryQuery(MedicationsSQLiteDataStore medicationsSQLiteDataStore, String ignored, String date, Map map) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$date = date;
        this.$medicationsById = map;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        // tmp2 keeps every entry at or after $date, plus a medication's newest entry only when
        // that newest entry is before $date. Example with $date at noon: entries at 8:00 and 10:00
        // give one row (10:00). Entries at 8:00, 14:00 and 20:00 give two rows (14:00, 20:00),
        // because their maximum is not before noon. SQLite sorts NULL lowest, so DESC puts
        // medications without history last. Both placeholders take the same $date.
        Cursor cursor = database.rawQuery("SELECT Medication.Id, Medication.Guid,Medication.Name, Medication.Description, Medication.Maximum24HourDose, Medication.DoseInterval, Medication.Icon,\ntmp2.TakenAt, Profile.Guid as ProfileGuid, TriggerTime.Guid as TriggerTimeGuid\nFROM Medication\nLEFT JOIN (\n\tSELECT MedicationHistory.MedicationId, TakenAt, TriggerTimeId FROM MedicationHistory\n\tINNER JOIN (SELECT MedicationId, MAX(TakenAt) as max_date FROM MedicationHistory GROUP BY MedicationId) as tmp ON tmp.MedicationId = MedicationHistory.MedicationId AND tmp.max_date = TakenAt\n\tWHERE TakenAt < ?\n\tUNION\n\tSELECT MedicationHistory.MedicationId, TakenAt, TriggerTimeId FROM MedicationHistory WHERE MedicationHistory.TakenAt >= ?\n\t) as tmp2 ON Medication.Id = tmp2.MedicationId\nLEFT JOIN TriggerTime on TriggerTime.Guid = tmp2.TriggerTimeId\nINNER JOIN Profile on Profile.Id = Medication.ProfileId\nWHERE Medication.Deleted <> 1 AND Profile.Active = 1 ORDER BY tmp2.TakenAt DESC;", new String[]{this.$date, this.$date});
        try {
            while (cursor.moveToNext()) {
                MedicationsSQLiteDataStore medicationsSQLiteDataStore = this.this$0;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                MedicationsSQLiteDataStore.access$readMedication(medicationsSQLiteDataStore, cursor, this.$medicationsById);
            }
        } catch (Exception e) {
            // Any exception raised while reading rows goes to the store's logAndRethrow, and the
            // finally still closes the cursor.
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
