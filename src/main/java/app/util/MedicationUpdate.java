/*
 * Writes the editable fields of one Medication back to its row, matched by GUID, and stamps
 * UpdatedAt with $now, formatted like other stored times. The update result goes back to the
 * caller, and failures are logged through the store.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Medication;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDateTime;

public final class MedicationUpdate extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    public final MedicationsSQLiteDataStore this$0;
    public final Medication $medication;
    public final LocalDateTime $now;

    public MedicationUpdate(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Medication medication, LocalDateTime now) {
        super(1);
        this.this$0 = medicationsSQLiteDataStore;
        this.$medication = medication;
        this.$now = now;
    }

    @Override
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            // Columns and values pair up one to one, and the Id, Guid and profile columns are left
            // untouched. $now comes from the constructor, so the caller decides the timestamp.
            org.jetbrains.anko.db.UpdateQueryBuilder query = org.jetbrains.anko.db.DatabaseKt.update(database, "Medication", new Pair("Name", this.$medication.title), new Pair("Description", this.$medication.description), new Pair("Maximum24HourDose", this.$medication.dosageCount), new Pair("DoseInterval", this.$medication.intervalHours), new Pair("UpdatedAt", WeekDays.instance.formatTime(this.$now)), new Pair("Icon", this.$medication.icon));
            // Anko fills {medicationId} from the named Pair. A uid that matches no row updates
            // nothing and raises no error.
            query.whereArgs("Medication.Guid = {medicationId}", new Pair("medicationId", this.$medication.uid));
            // exec returns the number of rows changed: 1 for a known GUID, 0 for an unknown one.
            return query.exec();
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
