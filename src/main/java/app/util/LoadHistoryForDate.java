/*
 * Fills the history lists of already-loaded medications with the doses taken on one calendar day.
 * It queries history rows for non-deleted medications of the active profile, newest first. Each
 * row is appended as a history item holding its taken time and an optional trigger time guid. The
 * medications map must already hold every medication id the query returns, keyed by Long id.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDate;

import java.util.Map;

public final class LoadHistoryForDate extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final MedicationsSQLiteDataStore helper;
  public final LocalDate date;
  public final Map medications;

  public LoadHistoryForDate(MedicationsSQLiteDataStore helper, LocalDate date, Map medications) {
    super(1);
    this.helper = helper;
    this.date = date;
    this.medications = medications;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");

    // The LEFT JOIN keeps history rows without a matching TriggerTime, and their TriggerTimeGuid
    // reads as null. The day range ends just before the next midnight.
    final Cursor cursor = $receiver.rawQuery("SELECT Medication.Id, TakenAt, TriggerTime.Guid as TriggerTimeGuid " +
        "  FROM Medication " +
        "   INNER JOIN Profile on Profile.Id = Medication.ProfileId " +
        "   INNER JOIN MedicationHistory on MedicationHistory.MedicationId = Medication.Id " +
        "   LEFT JOIN TriggerTime on TriggerTime.Guid = MedicationHistory.TriggerTimeId " +
        "   WHERE Medication.Deleted <> 1 AND Profile.Active = 1 AND " +
        "   TakenAt >= ? AND TakenAt < ? " +
        "   ORDER BY MedicationHistory.TakenAt DESC;",
        new String[]{WeekDays.instance.formatTime(date.atStartOfDay()), WeekDays.instance.formatTime(date.plusDays(1L).atStartOfDay())});
    try {
      Cursor it = cursor;

      while (it.moveToNext()) {
        // getValue throws NoSuchElementException when an id is missing from the map. That
        // exception is caught below, logged and rethrown.
        Medication medication = (Medication) kotlin.collections.MapsKt.getValue(medications, Long.valueOf(it.getLong(it.getColumnIndex("Id"))));
        long takenAt = it.getLong(it.getColumnIndex("TakenAt"));
        int triggerTimeGuidIndex = it.getColumnIndex("TriggerTimeGuid");
        // A null TriggerTimeGuid column becomes a null guid rather than a string.
        String triggerTimeGuid = it.isNull(triggerTimeGuidIndex) ? null : it.getString(triggerTimeGuidIndex);
        // Rows arrive newest first, so each list gains entries in descending taken time after
        // whatever it already held.
        medication.history.add(new HistoryItem(WeekDays.instance.instantToDateTime(takenAt), triggerTimeGuid));
      }

    } catch (Exception ex) {
      this.helper.logAndRethrow(ex);
    } finally {
      // Runs on every path, including after logAndRethrow throws.
      cursor.close();
    }

    return Unit.INSTANCE;
  }
}
