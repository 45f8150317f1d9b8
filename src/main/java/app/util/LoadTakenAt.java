package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/**
 * Finds when a trigger time was taken on a given date and stores it in holder.element.
 */
public final class LoadTakenAt extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
  public final MedicationsSQLiteDataStore helper;
  public final String guid;
  public final LocalDate date;
  public final kotlin.jvm.internal.Ref.ObjectRef<LocalDateTime> holder;

  public LoadTakenAt(MedicationsSQLiteDataStore helper, String guid, LocalDate date, kotlin.jvm.internal.Ref.ObjectRef<LocalDateTime> holder) {
    super(1);
    this.helper = helper;
    this.guid = guid;
    this.date = date;
    this.holder = holder;
  }

  @Override
  public Unit invoke(SQLiteDatabase $receiver) {
    Intrinsics.checkNotNullParameter($receiver, "$receiver");
    // The range runs from that day's midnight up to the next midnight, which is the next day's.
    final Cursor cursor = $receiver.rawQuery("SELECT TakenAt FROM MedicationHistory " + "WHERE TriggerTimeId=? AND " + "TakenAt >= ? AND " + "TakenAt < ? LIMIT 1;", new String[]{
        this.guid, WeekDays.instance.formatTime(this.date.atStartOfDay()), WeekDays.instance.formatTime(this.date.plusDays(1L).atStartOfDay())
    });
    try {
      Cursor it = cursor;
      // Only the first row is read. holder.element stays unchanged when nothing matches.
      if (it.moveToNext()) {
        holder.element = WeekDays.instance.instantToDateTime(it.getLong(it.getColumnIndex("TakenAt")));
      }

    } catch (Exception ex) {
      this.helper.logAndRethrow(ex);
    } finally {
      cursor.close();
    }

    return Unit.INSTANCE;
  }
}
