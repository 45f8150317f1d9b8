package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Medication;
import i.Pair;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;
import k.b.a.LocalDateTime;

/**
 * Writes a medication's edited fields back to its row in Medication.
 */
public final class MedicationUpdate extends Lambda implements Function1<SQLiteDatabase, Object> {
    public final MedicationsSQLiteDataStore this$0;
    public final Medication $medication;
    public final LocalDateTime $now;

    public MedicationUpdate(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Medication medication, LocalDateTime now) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$medication = medication;
        this.$now = now;
    }

    @Override // i.w.b.Function1
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.e(database, "$receiver");
        try {
            // UpdatedAt takes the caller's now, formatted with the same formatTime used for every
            // stored time.
            k.a.a.c.d query = k.a.a.c.b.g(database, "Medication", new Pair("Name", this.$medication.appTitle), new Pair("Description", this.$medication.description), new Pair("Maximum24HourDose", this.$medication.dosageCount), new Pair("DoseInterval", this.$medication.intervalHours), new Pair("UpdatedAt", WeekDays.instance.formatTime(this.$now)), new Pair("Icon", this.$medication.icon));
            // The row is matched on Guid against medication.uid, not on the numeric Id.
            query.d("Medication.Guid = {medicationId}", new Pair("medicationId", this.$medication.uid));
            return query.a();
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
