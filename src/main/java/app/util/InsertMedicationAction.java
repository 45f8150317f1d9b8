/*
 * Inserts a medication and its history in one database transaction, for use as a function over an
 * open database. The row is tied to the active profile, and its new row id is read back into
 * medication.localId. Each history entry is then inserted through the helper. Any exception is
 * logged and rethrown, and endTransaction runs in every case, so nothing is committed unless
 * setTransactionSuccessful was reached.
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
import org.threeten.bp.LocalDateTime;

public final class InsertMedicationAction extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final MedicationsSQLiteDataStore helper;
  public final Medication medication;
  public final LocalDateTime createdAt;

  public InsertMedicationAction(MedicationsSQLiteDataStore helper, Medication medication, LocalDateTime createdAt) {
    super(1);
    this.helper = helper;
    this.medication = medication;
    this.createdAt = createdAt;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");

    final Cursor cursor;

    try {
      $receiver.beginTransaction();
      // INSERT ... SELECT takes ProfileId from the first active profile, so with no active profile
      // no row is inserted. Deleted always starts at 0.
      $receiver.execSQL("INSERT INTO Medication (ProfileId, Guid, CreatedAt, Name, Description, Maximum24HourDose, DoseInterval, Deleted, Icon) SELECT Id, ?, ?, ?, ?, ?, ?, 0, ? FROM Profile WHERE Active = 1 LIMIT 1;", new Object[]{

          medication.uid, WeekDays.instance.formatTime(createdAt), medication.title, medication.description, medication.dosageCount, medication.intervalHours, medication.icon
      });

      cursor = $receiver.rawQuery("SELECT last_insert_rowid() as id", null);
      try {
        Cursor it = cursor;
        while (it.moveToNext()) {
          medication.localId = it.getLong(it.getColumnIndex("id"));
        }

      } catch (Throwable thrown) {
        // On a read error the cursor is closed with the failure attached, and the error is then
        // rethrown.
        AppUtils.closeFinally(cursor, thrown);
        throw thrown;
      }
      AppUtils.closeFinally(cursor, null);

      // Each history item is written once localId holds the new row id, in the same transaction.
      for (HistoryItem historyItem : medication.history) {
        this.helper.insertHistory($receiver, this.medication, historyItem.dateTime, null);
      }

      $receiver.setTransactionSuccessful();
    } catch (Exception ex) {
      this.helper.logAndRethrow(ex);
    } finally {
      $receiver.endTransaction();
    }

    return Unit.INSTANCE;
  }
}
