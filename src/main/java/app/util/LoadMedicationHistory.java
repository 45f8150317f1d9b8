/*
 * Reads one page of dose history for the medication with a given guid in the active profile,
 * newest first, and appends the converted entries to the caller's results list. Rows carry
 * placeholder note columns so the shared readMedicationInfo reader can turn each one into a dated
 * item. Rows that the reader turns into null are dropped.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reminder.HasDateTime;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class LoadMedicationHistory extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final MedicationsSQLiteDataStore helper;
  public final String medicationGuid;
  public final int limit;
  public final int offset;
  public final List results;

  public LoadMedicationHistory(MedicationsSQLiteDataStore helper, String medicationGuid, int limit, int offset, List results) {
    super(1);
    this.helper = helper;
    this.medicationGuid = medicationGuid;
    this.limit = limit;
    this.offset = offset;
    this.results = results;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");
    // LIMIT and OFFSET page through the history. Example: limit 20 with offset 40 returns the 41st
    // to 60th rows by time.
    final Cursor cursor = $receiver.rawQuery("SELECT " +
        "-1 as NoteId," +
        "TakenAt as Time," +
        "-1, " +
        "NULL as Note, " +
        "Medication.Id as MedicationId, " +
        "Name as MedicationName, " +
        "Icon as MedicationIcon " +

        "FROM [MedicationHistory] " +
        "INNER JOIN [Medication] on MedicationHistory.MedicationId = Medication.Id " +
        "INNER JOIN [Profile] on Profile.Id = Medication.ProfileId AND Profile.Active = 1 " +
        "WHERE Medication.Guid = ? " +
        "ORDER BY Time DESC " +
        "LIMIT ? " +
        "OFFSET ?;", new String[]{this.medicationGuid, String.valueOf(this.limit), String.valueOf(this.offset)}
    );
    try {
      Cursor it = cursor;
      while (it.moveToNext()) {
        HasDateTime item = MedicationsSQLiteDataStore.readMedicationInfo(this.helper, it);
        if (item != null) results.add(item);
      }

    } catch (Exception ex) {
      // Errors are logged and rethrown, and the cursor still closes in finally.
      this.helper.logAndRethrow(ex);
    } finally {
      cursor.close();
    }

    return Unit.INSTANCE;
  }
}
