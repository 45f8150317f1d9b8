/*
 * Reads one row per intake history entry of an active profile's medication whose TakenAt falls
 * between the start of $startDate and the day before $endDate. Each row goes to the store's
 * readMedication with $medicationsById. The column list matches LatestHistoryQuery's, with
 * TriggerTimeGuid fixed to NULL, so the same reader handles both.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDate;

import java.util.Map;

public final class MedicationsInRangeQuery extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final LocalDate $endDate;
    public final Map $medicationsById;
    public final LocalDate $startDate;
    public final MedicationsSQLiteDataStore this$0;

    public MedicationsInRangeQuery(MedicationsSQLiteDataStore medicationsSQLiteDataStore, LocalDate startDate, LocalDate endDate, Map map) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$startDate = startDate;
        this.$endDate = endDate;
        this.$medicationsById = map;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        // The upper bound is one second before midnight of $endDate, and it is inclusive. Example:
        // start D and end D+1 cover D 00:00:00 to D 23:59:59, a single day, and equal dates give
        // an empty range. Because WHERE tests TakenAt, a medication with no entry in range yields
        // no row despite the LEFT JOIN.
        Cursor cursor = database.rawQuery("SELECT Medication.Id, Medication.Guid,Medication.Name, Medication.Description, Medication.Maximum24HourDose, Medication.DoseInterval, Medication.Icon,                 TakenAt, Profile.Guid as ProfileGuid, NULL as TriggerTimeGuid                 FROM Medication                 INNER JOIN Profile on Profile.Id = Medication.ProfileId                 LEFT JOIN MedicationHistory on MedicationHistory.MedicationId = Medication.Id                 WHERE Profile.Active = 1 AND                 TakenAt >= ? AND TakenAt <= ?", new String[]{WeekDays.instance.formatTime(this.$startDate.atStartOfDay()), WeekDays.instance.formatTime(this.$endDate.atStartOfDay().minusSeconds(1L))});
        try {
            while (cursor.moveToNext()) {
                MedicationsSQLiteDataStore medicationsSQLiteDataStore = this.this$0;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                MedicationsSQLiteDataStore.access$readMedication(medicationsSQLiteDataStore, cursor, this.$medicationsById);
            }
        } catch (Exception e) {
            // Errors while reading rows go through logAndRethrow, and the finally closes the
            // cursor either way.
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
