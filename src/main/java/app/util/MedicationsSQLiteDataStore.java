/*
 * Stores medications, their reminder schedules and their intake history in SQLite, and keeps a
 * copy of them in a lazily loaded list, items. loadIfNeeded fills that list once: one query reads
 * the medications with their recent doses, and a second reads live reminders matched by Medication
 * Guid. getItems(true) forces a reload. The row readers access$readMedication and
 * access$readReminder merge joined rows into one Medication per Guid, one Reminder per medication
 * and one TriggerTime per row. Write methods change the database through databaseHelper.use and
 * then patch the cached Medication whose uid matches, so the cache follows the database without a
 * reload. Reminders and medications are soft-deleted with Deleted and DeletedAt, which lets
 * reminderSnapshotQuery rebuild the schedule that applied on a past date.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.ratedialog.DateUtil;
import app.reminder.DaysOfWeek;
import app.reminder.HasDateTime;
import app.reminder.HistoryItem;
import app.reminder.IntervalType;
import app.reminder.Medication;
import app.reminder.MedicationShort;
import app.reminder.Reminder;
import app.reminder.ReminderKind;
import app.reminder.TriggerTime;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import org.jetbrains.anko.db.DatabaseKt;
import org.jetbrains.anko.db.UpdateQueryBuilder;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Callers share one cached list. Write methods find the cached entry by uid rather than by
 * identity, so the Medication passed in may be a different object from the one the cache holds.
 */
public final class MedicationsSQLiteDataStore extends ErrorLoggingBase {
    public final MedicationDbHelper databaseHelper;
    /**
     * True once loadIfNeeded has filled items. getItems(true) is the only place that clears it,
     * which makes the next load query again.
     */
    public boolean loaded;
    /**
     * Null until the first loadIfNeeded; after that it is a mutable list that deleteMedication
     * removes from and the other write methods patch in place. Every method that reads it calls
     * loadIfNeeded before reading.
     */
    public List<Medication> items;
    /** Set when the date picker picks today; nothing clears it. */
    public boolean todaySelected;
    /**
     * Returns one row per trigger time of each live reminder, together with its medication and
     * profile. The join conditions exclude deleted medications, reminders and profiles. The query
     * has no WHERE clause, so callers that filter must start one.
     */
    public final String medicationQuery = "SELECT Medication.Id, Medication.Guid, Medication.Name, Medication.Description, Medication.Maximum24HourDose, Medication.DoseInterval, Medication.Icon, Reminder.Id as ReminderId, Reminder.Frequency, Reminder.Interval, Reminder.SnoozeTime, Reminder.Snoozed, Reminder.StartDate, Reminder.EndDate, Reminder.Days, Reminder.NotificationType, TriggerTime.TriggerTime, TriggerTime.Guid as TriggerTimeGuid, Profile.Guid as ProfileGuid FROM Reminder INNER JOIN Medication on Reminder.MedicationId = Medication.Id AND Medication.Deleted<> 1 AND Reminder.Deleted <> 1 INNER JOIN Profile on Profile.Id = Medication.ProfileId AND Profile.Deleted<> 1 INNER JOIN TriggerTime on TriggerTime.ReminderId = Reminder.Id";
    /**
     * Rebuilds reminders as of one cutoff, which is bound to all three placeholders. For each
     * medication it takes the Reminder row with the latest CreatedAt before the cutoff, and keeps
     * it only if it started before the cutoff and was either live or deleted after it. The query
     * already ends in a WHERE clause, so callers append AND filters.
     */
    public final String reminderSnapshotQuery = "SELECT Medication.Id,\n                            Reminder.Id as ReminderId, Reminder.Frequency, Reminder.Interval, Reminder.SnoozeTime, Reminder.Snoozed, Reminder.StartDate, Reminder.EndDate, Reminder.Days, Reminder.NotificationType, \n                            TriggerTime.TriggerTime, TriggerTime.Guid as TriggerTimeGuid, Reminder.CreatedAt\n                            FROM Reminder\n                            INNER JOIN (SELECT Id, Reminder.MedicationId, MAX(Reminder.CreatedAt) as max_date FROM Reminder WHERE Reminder.CreatedAt < ? GROUP BY MedicationId) as tmp ON tmp.Id = Reminder.Id AND tmp.max_date = Reminder.CreatedAt AND Reminder.StartDate < ? AND (Reminder.Deleted = 0 OR Reminder.DeletedAt > ?)\n                            INNER JOIN Medication on Reminder.MedicationId = Medication.Id\n                            INNER JOIN Profile on Profile.Id = Medication.ProfileId\n                            INNER JOIN TriggerTime on TriggerTime.ReminderId = Reminder.Id\n                            WHERE Medication.Deleted <> 1 AND Profile.Active = 1";
    /**
     * Reads live reminders of active profiles, one row per trigger time. It selects
     * Medication.Guid instead of Medication.Id so that loadIfNeeded can find the medication in its
     * Guid-keyed map.
     */
    public final String reminderGuidQuery = "SELECT Medication.Guid,\n                            Reminder.Id as ReminderId, Reminder.Frequency, Reminder.Interval, Reminder.SnoozeTime, Reminder.Snoozed, Reminder.StartDate, Reminder.EndDate, Reminder.Days, Reminder.NotificationType, \n                            TriggerTime.TriggerTime, TriggerTime.Guid as TriggerTimeGuid\n                            FROM Reminder\n                            INNER JOIN Medication on Reminder.MedicationId = Medication.Id\n                            INNER JOIN Profile on Profile.Id = Medication.ProfileId\n                            INNER JOIN TriggerTime on TriggerTime.ReminderId = Reminder.Id\n                            WHERE Medication.Deleted <> 1 AND Profile.Active = 1 AND Reminder.Deleted <> 1";

    public final Medication loadMedication(final String id) {
        final Map<String, Medication> medications = new LinkedHashMap<>();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                StringBuilder sql = new StringBuilder();
                sql.append(MedicationsSQLiteDataStore.this.medicationQuery);
                // medicationQuery has no WHERE clause yet, so the Guid filter starts one.
                sql.append(" WHERE Medication.Guid = ?");
                Cursor cursor = database.rawQuery(sql.toString(), new String[]{id});
                try {
                    try {
                        while (cursor.moveToNext()) {
                            // A medication spans several rows, one per trigger time.
                            // readMedication returns the same object for a repeated Guid, and
                            // readReminder adds each row's trigger time to it.
                            Medication medication = MedicationsSQLiteDataStore.access$readMedication(MedicationsSQLiteDataStore.this, cursor, medications);
                            MedicationsSQLiteDataStore.access$readReminder(MedicationsSQLiteDataStore.this, cursor, medication);
                        }
                        // The cursor is closed here on success, and in the outer catch when
                        // anything is thrown, so it is closed either way.
                        cursor.close();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        });
        // Returns null when no row matched. Because of the inner joins, that also happens for a
        // medication without a live reminder or trigger time. History stays empty because
        // medicationQuery has no TakenAt column, so readMedication skips it.
        return medications.get(id);
    }

    /**
     * Returns the shared cached list itself, so changes made by the write methods show up in it. A
     * reload replaces the list with a new one, so a list returned earlier no longer follows later
     * writes.
     */
    public final List<Medication> getItems(boolean reload) {
        if (reload) {
            this.loaded = false;
        }
        loadIfNeeded();
        return this.items;
    }

    // Kotlin default-argument bridge for getItems
    public static List getItems$default(MedicationsSQLiteDataStore store, boolean reload, int mask) {
        // Bit 0 of mask means the caller left out reload, which then defaults to false.
        return store.getItems((mask & 1) != 0 ? false : reload);
    }

    /**
     * Unlike loadIfNeeded, this neither reads nor fills the cache and filters profiles by Deleted
     * rather than Active. It lists only medications that have a non-deleted reminder with trigger
     * times, and leaves their history empty.
     */
    public final List<Medication> getAllMedications() {
        final Map<String, Medication> medications = new LinkedHashMap<>();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                // Passes no parameters, so medicationQuery runs unfiltered.
                Cursor cursor = database.rawQuery(MedicationsSQLiteDataStore.this.medicationQuery, null);
                try {
                    try {
                        while (cursor.moveToNext()) {
                            Medication medication = MedicationsSQLiteDataStore.access$readMedication(MedicationsSQLiteDataStore.this, cursor, medications);
                            MedicationsSQLiteDataStore.access$readReminder(MedicationsSQLiteDataStore.this, cursor, medication);
                        }
                        cursor.close();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        });
        // The list follows the order in which Guids first appear in the cursor.
        return CollectionsKt.toList(medications.values());
    }

    /**
     * Replaces the medication's schedule with the reminder that applied on localDate, read from
     * the soft-deleted reminder rows. The cache and the medication's history are left as they are.
     */
    public final void loadMedicationForDate(final Medication medication, final LocalDate localDate) {
        // The cutoff is midnight at the start of the day after localDate. For day D it is D+1 at
        // 00:00, so reminders created at any time on D count, while a reminder deleted during D no
        // longer applies to D.
        final String formatTime = DateUtil.INSTANCE.formatTime(localDate.plusDays(1).atStartOfDay());
        // The schedule is cleared so that readReminder builds a fresh reminder from the query
        // instead of adding trigger times to the current one. If no row matches, it stays null.
        medication.schedule = null;
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                StringBuilder sql = new StringBuilder();
                sql.append(MedicationsSQLiteDataStore.this.reminderSnapshotQuery);
                sql.append(" AND Medication.Id = ?");
                // The same cutoff fills the three placeholders of reminderSnapshotQuery, and the
                // fourth value is the appended medication filter.
                Cursor cursor = database.rawQuery(sql.toString(), new String[]{formatTime, formatTime, formatTime, String.valueOf(medication.localId)});
                try {
                    try {
                        // The schedule was cleared above, so readReminder builds the reminder
                        // from the first row, and every row adds one trigger time to it.
                        while (cursor.moveToNext()) {
                            MedicationsSQLiteDataStore.access$readReminder(MedicationsSQLiteDataStore.this, cursor, medication);
                        }
                        cursor.close();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        });
    }

    /**
     * Records a dose as one MedicationHistory row, then adds the same item to the cached
     * medication's history.
     */
    public final boolean addHistory(final Medication medication, final HistoryItem historyItem) {
        Medication medication2;
        loadIfNeeded();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                try {
                    MedicationsSQLiteDataStore.this.insertHistory(database, medication, historyItem.dateTime, historyItem.triggerTimeGuid);
                    return Unit.INSTANCE;
                } catch (Exception e2) {
                    MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                    throw null;
                }
            }
        });
        // The cache entry is found by uid, so the argument need not be the cached object.
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        if (medication3 == null) {
            // Reached when no cached medication has this uid, after the history row has already
            // been inserted above.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        // The sorted insert keeps the cached history newest first, which is the order loadIfNeeded
        // reads it in.
        insertSortedHistory(medication3.history, historyItem);
        return true;
    }

    /**
     * Moves a recorded dose to a new time, both in the database and in the cache.
     */
    public final boolean updateHistoryTime(final Medication medication, final HistoryItem historyItem, final LocalDateTime localDateTime) {
        Medication medication2;
        loadIfNeeded();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Integer>() {
            @Override
            public Integer invoke(SQLiteDatabase database) {
                try {
                    // The new time is formatted the same way insertHistory formats it, so later
                    // matches on TakenAt still find the row.
                    Pair[] pairArr = {new Pair<>("TakenAt", DateUtil.INSTANCE.formatTime(localDateTime))};
                    UpdateQueryBuilder query = DatabaseKt.update(database, "MedicationHistory", pairArr);
                    Pair[] pairArr2 = new Pair[2];
                    pairArr2[0] = new Pair<>("medicationId", medication.localId);
                    pairArr2[1] = new Pair<>("takenAt", DateUtil.INSTANCE.formatTime(historyItem.dateTime));
                    // Rows are matched by medication and by the old formatted time, not by an id,
                    // so every history row of this medication at exactly that time is moved.
                    query.whereArgs("MedicationId = {medicationId} AND TakenAt = {takenAt}", pairArr2);
                    return query.exec();
                } catch (Exception e2) {
                    MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                    throw null;
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        // For a medication missing from the cache, only the database row changes.
        if (medication3 == null) {
            return true;
        }
        // The replacement keeps the old trigger time Guid. Removing the item and inserting it
        // again puts it back in newest-first order.
        medication3.history.remove(historyItem);
        insertSortedHistory(medication3.history, new HistoryItem(localDateTime, historyItem.triggerTimeGuid));
        return true;
    }

    public final boolean updateSnoozeTime(final Medication medication, final LocalDateTime localDateTime) {
        Medication medication2;
        Reminder reminder;
        loadIfNeeded();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Integer>() {
            @Override
            public Integer invoke(SQLiteDatabase database) {
                try {
                    Pair[] pairArr = {new Pair<>("SnoozeTime", DateUtil.INSTANCE.formatTime(localDateTime))};
                    UpdateQueryBuilder query = DatabaseKt.update(database, "Reminder", pairArr);
                    // The filter is only on MedicationId, so every Reminder row of the medication
                    // gets the new SnoozeTime, soft-deleted rows included.
                    query.whereArgs("MedicationId = {medicationId}", new Pair<>("medicationId", medication.localId));
                    return query.exec();
                } catch (Exception e2) {
                    MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                    throw null;
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        // updateReminder writes lastNotified to SnoozeTime, so the cached schedule gets the same
        // value. Nothing changes when the medication is not cached or has no schedule.
        if (medication3 != null && (reminder = medication3.schedule) != null) {
            reminder.lastNotified = localDateTime;
        }
        return true;
    }

    /**
     * Soft-deletes the medication's current reminder row by its id and drops the cached schedule.
     */
    public final boolean deleteReminder(final Medication medication) {
        Medication medication2;
        final Reminder reminder2 = medication.schedule;
        // Without a schedule there is no reminder row to mark, so the method returns before
        // touching the cache or the database.
        if (reminder2 == null) {
            return true;
        }
        loadIfNeeded();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                try {
                    try {
                        // endTransaction in the finally block commits only if
                        // setTransactionSuccessful was reached, so a failed update is rolled back.
                        database.beginTransaction();
                        // This is a soft delete: the row stays, so reminderSnapshotQuery can still
                        // return it for dates before DeletedAt.
                        Pair[] pairArr = {new Pair<>("Deleted", 1), new Pair<>("DeletedAt", DateUtil.INSTANCE.formatTime(LocalDateTime.now()))};
                        UpdateQueryBuilder query = DatabaseKt.update(database, "Reminder", pairArr);
                        Pair[] pairArr2 = new Pair[1];
                        pairArr2[0] = new Pair<>("reminderId", reminder2.reminderId);
                        query.whereArgs("Id = {reminderId}", pairArr2);
                        query.exec();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } finally {
                    // Runs even when the update throws, which closes the transaction opened above.
                    database.endTransaction();
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        if (medication3 == null) {
            return true;
        }
        // Only the cached copy loses its schedule; the argument's own schedule changes only if it
        // is the cached object.
        medication3.schedule = null;
        return true;
    }

    /**
     * Replaces the medication's reminder with a new Reminder row and new TriggerTime rows in one
     * transaction, and relinks today's doses to the new trigger times. It then caches a copy of
     * the reminder. Returns false only when the reminder has no trigger times.
     */
    public final boolean updateReminder(final Medication medication, final Reminder reminder) {
        Medication medication2;
        loadIfNeeded();
        // A reminder with no trigger times is refused before any write. The warning is logged only
        // when the WARN level is enabled for the tag.
        if (reminder.triggerTimes.size() < 1) {
            String tag = AppUtils.loggerTag(this);
            if (Log.isLoggable(tag, Log.WARN)) {
                Log.w(tag, "MedicationsSQLiteDataStore.updateReminder - Update reminder for " + medication.title + " has no trigger times...");
            }
            return false;
        }
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                Object obj;
                try {
                    try {
                        database.beginTransaction();
                        // Every existing reminder row of the medication is soft-deleted first, so
                        // after the insert the new row is the only live one. The old rows remain
                        // for date snapshots.
                        Pair[] pairArr = {new Pair<>("Deleted", 1), new Pair<>("DeletedAt", DateUtil.INSTANCE.formatTime(LocalDateTime.now()))};
                        UpdateQueryBuilder query = DatabaseKt.update(database, "Reminder", pairArr);
                        query.whereArgs("MedicationId = {medicationId}", new Pair<>("medicationId", medication.localId));
                        query.exec();
                        Reminder reminder2 = reminder;
                        Pair[] pairArr2 = new Pair[10];
                        pairArr2[0] = new Pair<>("MedicationId", medication.localId);
                        pairArr2[1] = new Pair<>("Frequency", reminder.frequency.value);
                        pairArr2[2] = new Pair<>("Interval", reminder.interval);
                        DateUtil dateUtil = DateUtil.INSTANCE;
                        pairArr2[3] = new Pair<>("SnoozeTime", dateUtil.formatTimeOrNull(reminder.lastNotified));
                        pairArr2[4] = new Pair<>("Snoozed", reminder.maxOccurrences);
                        pairArr2[5] = new Pair<>("StartDate", dateUtil.formatTime(reminder.startDate.atStartOfDay()));
                        LocalDate endDate = reminder.endDate;
                        pairArr2[6] = new Pair<>("EndDate", dateUtil.formatTimeOrNull(endDate != null ? endDate.atStartOfDay() : null));
                        Reminder reminder3 = reminder;
                        // A day interval is stored as a negative Days value
                        pairArr2[7] = new Pair<>("Days", reminder3.dayInterval > 0 ? reminder3.dayInterval * -1 : reminder3.triggerDays.bits);
                        pairArr2[8] = new Pair<>("NotificationType", reminder.notificationType.code);
                        // reminderSnapshotQuery takes the latest CreatedAt before a day's cutoff.
                        // With no earlier schedule, CreatedAt is set to the start date so that
                        // query finds this reminder for every day from its start. With an earlier
                        // schedule, CreatedAt is now, so past days still resolve to the old
                        // reminder.
                        pairArr2[9] = new Pair<>("CreatedAt", dateUtil.formatTime(medication.schedule == null ? reminder.startDate.atStartOfDay() : LocalDateTime.now()));
                        // The new row id is written back into the reminder before the loop,
                        // because each TriggerTime row below references it.
                        reminder2.reminderId = DatabaseKt.insert(database, "Reminder", pairArr2);
                        for (TriggerTime triggerTime : reminder.triggerTimes) {
                            // Each new trigger time keeps its own Guid, which history rows store
                            // as TriggerTimeId.
                            Pair[] pairArr3 = {new Pair<>("Guid", triggerTime.id), new Pair<>("ReminderId", reminder.reminderId), new Pair<>("TriggerTime", DateUtil.INSTANCE.formatTime(triggerTime.dateTime))};
                            DatabaseKt.insert(database, "TriggerTime", pairArr3);
                            obj = null;
                            // medication.schedule is still the old reminder at this point, because
                            // the cache is only replaced after the transaction.
                            Reminder schedule = medication.schedule;
                            if (schedule != null && schedule.triggerTimes != null) {
                                Iterator<TriggerTime> it = schedule.triggerTimes.iterator();
                                while (true) {
                                    if (it.hasNext()) {
                                        obj = it.next();
                                        // Old and new trigger times are paired by time of day, and
                                        // the first old one with an equal local time wins.
                                        if (Objects.equals(((TriggerTime) obj).getLocalTime(), triggerTime.getLocalTime())) {
                                            break;
                                        }
                                    } else {
                                        obj = null;
                                        break;
                                    }
                                }
                            }
                            TriggerTime triggerTime2 = (TriggerTime) obj;
                            if (triggerTime2 != null) {
                                // Move today's history entry of the old trigger time to the new one
                                List<HistoryItem> todaysHistory = new ArrayList<>();
                                // Only today's history is relinked, and only the first entry for
                                // the old trigger time; doses on earlier days keep pointing at the
                                // old Guid.
                                for (HistoryItem item : medication.history) {
                                    if (DateUtil.INSTANCE.isOnDate(item.dateTime, LocalDate.now())) {
                                        todaysHistory.add(item);
                                    }
                                }
                                HistoryItem next = null;
                                for (HistoryItem item : todaysHistory) {
                                    if (Objects.equals(item.triggerTimeGuid, triggerTime2.id)) {
                                        next = item;
                                        break;
                                    }
                                }
                                if (next != null) {
                                    // The update matches the exact medication, old Guid and taken
                                    // time, and the in-memory item is then changed to the new Guid
                                    // to match.
                                    UpdateQueryBuilder historyQuery = DatabaseKt.update(database, "MedicationHistory", new Pair[]{new Pair<>("TriggerTimeId", triggerTime.id)});
                                    Pair[] pairArr4 = new Pair[3];
                                    pairArr4[0] = new Pair<>("medicationId", medication.localId);
                                    pairArr4[1] = new Pair<>("triggerTimeId", triggerTime2.id);
                                    pairArr4[2] = new Pair<>("takenAt", DateUtil.INSTANCE.formatTime(next.dateTime));
                                    historyQuery.whereArgs("MedicationId = {medicationId} AND TriggerTimeId = {triggerTimeId} AND TakenAt = {takenAt}", pairArr4);
                                    historyQuery.exec();
                                    next.triggerTimeGuid = triggerTime.id;
                                }
                            }
                        }
                        // Marking success here makes endTransaction commit the soft delete, the
                        // new reminder, its trigger times and the relinked history together.
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } finally {
                    database.endTransaction();
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        if (medication3 == null) {
            // Reached after the transaction has committed when the medication is not in the cache.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        // 2047: every field is taken from reminder
        medication3.schedule = reminder.copy();
        return true;
    }

    public final boolean removeHistory(final Medication medication, final HistoryItem historyItem) {
        Medication medication2;
        loadIfNeeded();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Integer>() {
            @Override
            public Integer invoke(SQLiteDatabase database) {
                try {
                    Pair[] pairArr = new Pair[2];
                    pairArr[0] = new Pair<>("medicationId", medication.localId);
                    pairArr[1] = new Pair<>("takenAt", DateUtil.INSTANCE.formatTime(historyItem.dateTime));
                    // Deletes every history row of this medication with that exact formatted time.
                    // The result is the deleted row count, which this method does not use.
                    return DatabaseKt.delete(database, "MedicationHistory", "MedicationId = {medicationId} AND TakenAt = {takenAt}", pairArr);
                } catch (Exception e2) {
                    MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                    throw null;
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        // Removal from the cache uses HistoryItem equality. A medication missing from the cache
        // leaves the cache alone.
        if (medication3 != null) {
            List<HistoryItem> list = medication3.history;
            if (list != null) {
                list.remove(historyItem);
            }
        }
        return true;
    }

    /**
     * Soft-deletes the medication by Guid and removes it from the cache.
     */
    public final boolean deleteMedication(final Medication medication) {
        Medication medication2;
        loadIfNeeded();
        // endDate and lastReminded get the same instant, which is written below as UpdatedAt and
        // DeletedAt. Both are set on the argument, which need not be the cached object.
        medication.endDate = LocalDateTime.now();
        medication.lastReminded = medication.endDate;
        this.databaseHelper.use(new Function1<SQLiteDatabase, Integer>() {
            @Override
            public Integer invoke(SQLiteDatabase database) {
                try {
                    Pair[] pairArr = new Pair[3];
                    DateUtil dateUtil = DateUtil.INSTANCE;
                    pairArr[0] = new Pair<>("UpdatedAt", dateUtil.formatTime(Objects.requireNonNull(medication.endDate)));
                    pairArr[1] = new Pair<>("DeletedAt", dateUtil.formatTime(Objects.requireNonNull(medication.lastReminded)));
                    pairArr[2] = new Pair<>("Deleted", 1);
                    UpdateQueryBuilder query = DatabaseKt.update(database, "Medication", pairArr);
                    // A soft delete by Guid; the Medication.Deleted <> 1 filter in loadIfNeeded
                    // hides the row from later loads.
                    query.whereArgs("Guid = {guid}", new Pair<>("guid", medication.uid));
                    return query.exec();
                } catch (Exception e2) {
                    MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                    throw null;
                }
            }
        });
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (it.hasNext()) {
                medication2 = it.next();
                if (Objects.equals(medication2.uid, medication.uid)) {
                    break;
                }
            } else {
                medication2 = null;
                break;
            }
        }
        Medication medication3 = medication2;
        if (medication3 == null) {
            return true;
        }
        // The medication is removed from the cached list itself, not just changed in its fields.
        this.items.remove(medication3);
        return true;
    }

    /**
     * A linear search of the cache by uid. It returns null when no entry matches, and the first
     * match wins if uids repeat.
     */
    public final Medication findByGuid(String id) {
        Medication obj;
        loadIfNeeded();
        Iterator<Medication> it = this.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (Objects.equals(obj.uid, id)) {
                break;
            }
        }
        return obj;
    }

    public final void setTodaySelected(boolean todaySelected) {
        this.todaySelected = todaySelected;
    }

    public final void loadIfNeeded() {
        // Once loaded, the cache is reused; only getItems(true) forces a new query.
        if (this.loaded) {
            return;
        }
        DateUtil dateUtil = DateUtil.INSTANCE;
        // The cutoff, 24 hours before now and formatted like stored times, separates recent doses
        // from older ones in the query below.
        final String formatTime = dateUtil.formatTime(LocalDateTime.now().minusHours(24));
        final Map<String, Medication> medications = new LinkedHashMap<>();
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                // Each medication of an active profile is joined with its doses: all doses taken
                // in the last 24 hours, or, if there are none, only its latest older dose. The
                // LEFT JOIN keeps medications with no history, which get a NULL TakenAt. For
                // example, with doses 30, 10 and 2 hours ago the overall maximum is recent, so the
                // older branch adds nothing and the recent branch yields the 10- and 2-hour doses.
                // Both placeholders take the cutoff.
                Cursor cursor = database.rawQuery("SELECT Medication.Id, Medication.Guid,Medication.Name, Medication.Description, Medication.Maximum24HourDose, Medication.DoseInterval, Medication.Icon,\ntmp2.TakenAt, Profile.Guid as ProfileGuid, TriggerTime.Guid as TriggerTimeGuid\nFROM Medication\nLEFT JOIN (\n\tSELECT MedicationHistory.MedicationId, TakenAt, TriggerTimeId FROM MedicationHistory\n\tINNER JOIN (SELECT MedicationId, MAX(TakenAt) as max_date FROM MedicationHistory GROUP BY MedicationId) as tmp ON tmp.MedicationId = MedicationHistory.MedicationId AND tmp.max_date = TakenAt\n\tWHERE TakenAt < ?\n\tUNION\n\tSELECT MedicationHistory.MedicationId, TakenAt, TriggerTimeId FROM MedicationHistory WHERE MedicationHistory.TakenAt >= ?\n\t) as tmp2 ON Medication.Id = tmp2.MedicationId\nLEFT JOIN TriggerTime on TriggerTime.Guid = tmp2.TriggerTimeId\nINNER JOIN Profile on Profile.Id = Medication.ProfileId\nWHERE Medication.Deleted <> 1 AND Profile.Active = 1 ORDER BY tmp2.TakenAt DESC;", new String[]{formatTime, formatTime});
                try {
                    try {
                        while (cursor.moveToNext()) {
                            // Each row adds at most one history item, and rows arrive newest
                            // first, so each history ends up newest first.
                            MedicationsSQLiteDataStore.access$readMedication(MedicationsSQLiteDataStore.this, cursor, medications);
                        }
                        cursor.close();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        });
        this.databaseHelper.use(new Function1<SQLiteDatabase, Unit>() {
            @Override
            public Unit invoke(SQLiteDatabase database) {
                Cursor cursor = database.rawQuery(MedicationsSQLiteDataStore.this.reminderGuidQuery, null);
                try {
                    try {
                        while (cursor.moveToNext()) {
                            // Rows are matched to the first pass by Guid; a reminder for a
                            // medication the first pass did not return is ignored.
                            Medication medication = medications.get(cursor.getString(cursor.getColumnIndex("Guid")));
                            if (medication != null) {
                                MedicationsSQLiteDataStore.access$readReminder(MedicationsSQLiteDataStore.this, cursor, medication);
                            }
                        }
                        cursor.close();
                        return Unit.INSTANCE;
                    } catch (Exception e2) {
                        MedicationsSQLiteDataStore.this.logAndRethrow(e2);
                        throw null;
                    }
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }
        });
        // The list follows the order in which medications first appeared in the map, which is by
        // newest dose. Medications without any history come last, because SQLite sorts NULL below
        // other values.
        this.items = CollectionsKt.toMutableList(medications.values());
        // Set only after both queries finish. If either query throws, loaded stays false and items
        // keeps its previous value.
        this.loaded = true;
    }

    public MedicationsSQLiteDataStore(MedicationDbHelper medicationDbHelper) {
        this.databaseHelper = medicationDbHelper;
    }

    /**
     * Builds a MedicationShort from a cursor that has MedicationId, Time, MedicationName and
     * MedicationIcon columns. A MedicationId of -1 gives null.
     */
    public static final HasDateTime readMedicationInfo(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Cursor cursor) {
        Objects.requireNonNull(medicationsSQLiteDataStore);
        long medicationId = cursor.getLong(cursor.getColumnIndex("MedicationId"));
        if (medicationId == -1) {
            return null;
        }
        return new MedicationShort(medicationId,
                DateUtil.INSTANCE.parseSqliteDate(cursor.getLong(cursor.getColumnIndex("Time"))),
                cursor.getString(cursor.getColumnIndex("MedicationName")),
                cursor.getString(cursor.getColumnIndex("MedicationIcon")));
    }

    /**
     * Returns the Medication for the row's Guid from map, creating it the first time that Guid
     * appears, and adds the row's dose to its history when the row has one.
     */
    public static final Medication access$readMedication(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Cursor cursor, Map map) {
        Objects.requireNonNull(medicationsSQLiteDataStore);
        String guid = cursor.getString(cursor.getColumnIndex("Guid"));
        // Only the first row of a medication fills its fields; later rows can only add history.
        Medication medication = (Medication) map.get(guid);
        if (medication == null) {
            long id = cursor.getLong(cursor.getColumnIndex("Id"));
            String profileGuid = cursor.getString(cursor.getColumnIndex("ProfileGuid"));
            String name = cursor.getString(cursor.getColumnIndex("Name"));
            String description = cursor.getString(cursor.getColumnIndex("Description"));
            int maximumDailyDose = cursor.getInt(cursor.getColumnIndex("Maximum24HourDose"));
            int doseInterval = cursor.getInt(cursor.getColumnIndex("DoseInterval"));
            String icon = cursor.getString(cursor.getColumnIndex("Icon"));
            // 3968: default-argument mask
            medication = new Medication(id, profileGuid, name, description, maximumDailyDose, doseInterval, icon, new ArrayList<>(), null, null, null, null, guid);
            map.put(guid, medication);
        }
        Medication medication2 = medication;
        // getColumnIndex returns -1 for a column the query lacks, so cursors from medicationQuery
        // add no history.
        int columnIndex = cursor.getColumnIndex("TakenAt");
        if (columnIndex > -1) {
            Long nullableLong = DimensionUtils.getNullableLong(cursor, columnIndex);
            // A NULL TakenAt comes from the LEFT JOIN for a medication without history.
            if (nullableLong != null) {
                int columnIndex2 = cursor.getColumnIndex("TriggerTimeGuid");
                // The item is appended rather than sorted in, so the history keeps the query's
                // order.
                medication2.history.add(new HistoryItem(DateUtil.INSTANCE.parseSqliteDate(nullableLong.longValue()), cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2)));
            }
        }
        return medication2;
    }

    /**
     * Fills the medication's schedule from the row when it has none, and adds the row's trigger
     * time in time-of-day order.
     */
    public static final void access$readReminder(MedicationsSQLiteDataStore medicationsSQLiteDataStore, Cursor cursor, Medication medication) {
        Objects.requireNonNull(medicationsSQLiteDataStore);
        // Only the first row for a medication builds the reminder, so all reminder fields come
        // from that row; later rows just add trigger times.
        if (medication.schedule == null) {
            int days = cursor.getInt(cursor.getColumnIndex("Days"));
            long reminderId = cursor.getLong(cursor.getColumnIndex("ReminderId"));
            int frequency = cursor.getInt(cursor.getColumnIndex("Frequency"));
            // Only the first two IntervalType values are searched. A Frequency that matches
            // neither leaves intervalType null, and requireNonNull then throws.
            IntervalType[] values = IntervalType.values();
            int i4 = 0;
            IntervalType intervalType;
            while (true) {
                if (i4 >= 2) {
                    intervalType = null;
                    break;
                }
                intervalType = values[i4];
                if (intervalType.value == frequency) {
                    break;
                }
                i4++;
            }
            Objects.requireNonNull(intervalType);
            int interval = cursor.getInt(cursor.getColumnIndex("Interval"));
            // A negative Days value holds a day interval
            int dayInterval = days >= 0 ? 0 : days * -1;
            int snoozed = cursor.getInt(cursor.getColumnIndex("Snoozed"));
            DateUtil dateUtil = DateUtil.INSTANCE;
            // Dates are stored as numbers and read with parseSqliteDate. Only the date part of
            // StartDate and EndDate is kept, and a NULL EndDate stays null.
            LocalDate startDate = dateUtil.parseSqliteDate(cursor.getLong(cursor.getColumnIndex("StartDate"))).toLocalDate();
            Long nullableLong = DimensionUtils.getNullableLong(cursor, cursor.getColumnIndex("EndDate"));
            LocalDateTime endDateTime = nullableLong != null ? dateUtil.parseSqliteDate(nullableLong) : null;
            LocalDate endDate = endDateTime != null ? endDateTime.toLocalDate() : null;
            DaysOfWeek daysOfWeek;
            // For example, Days 5 gives dayInterval 0 and DaysOfWeek(5), while Days -2 gives
            // dayInterval 2 and DaysOfWeek(0).
            if (days >= 0) {
                daysOfWeek = new DaysOfWeek(cursor.getInt(cursor.getColumnIndex("Days")));
            } else {
                daysOfWeek = new DaysOfWeek(0);
            }
            int notificationType = cursor.getInt(cursor.getColumnIndex("NotificationType"));
            // As with Frequency, only the first two ReminderKind values are searched, and no match
            // makes requireNonNull throw.
            ReminderKind[] values2 = ReminderKind.values();
            int i9 = 0;
            ReminderKind reminderKind;
            while (true) {
                if (i9 >= 2) {
                    reminderKind = null;
                    break;
                }
                reminderKind = values2[i9];
                if (reminderKind.code == notificationType) {
                    break;
                }
                i9++;
            }
            Objects.requireNonNull(reminderKind);
            Long nullableLong2 = DimensionUtils.getNullableLong(cursor, cursor.getColumnIndex("SnoozeTime"));
            LocalDateTime snoozeTime = nullableLong2 != null ? dateUtil.parseSqliteDate(nullableLong2.longValue()) : null;
            // 1024: default-argument mask
            medication.schedule = new Reminder(reminderId, intervalType, interval, dayInterval, snoozed, startDate, endDate, daysOfWeek, reminderKind, snoozeTime);
        }
        // Every row, the first one included, adds its trigger time.
        LocalDateTime triggerDateTime = DateUtil.INSTANCE.parseSqliteDate(cursor.getLong(cursor.getColumnIndex("TriggerTime")));
        String triggerTimeGuid = cursor.getString(cursor.getColumnIndex("TriggerTimeGuid"));
        TriggerTime triggerTime = new TriggerTime(triggerDateTime, triggerTimeGuid);
        Reminder schedule = medication.schedule;
        Objects.requireNonNull(schedule);
        List<TriggerTime> list = schedule.triggerTimes;
        // Keeps trigger times ordered by time of day
        Iterator<TriggerTime> it = list.iterator();
        int i10 = 0;
        // For example, with 08:00 and 20:00 already present, 12:00 counts one entry at or before
        // it and goes in at index 1. An equal time goes after the existing entry.
        while (it.hasNext() && it.next().getLocalTime().compareTo(triggerTime.getLocalTime()) <= 0) {
            i10++;
        }
        list.add(i10, triggerTime);
    }

    /**
     * Writes one MedicationHistory row without a transaction or a cache update; addHistory takes
     * care of the cache.
     */
    public final void insertHistory(SQLiteDatabase database, Medication medication, LocalDateTime dateTime, String id) {
        Pair[] pairArr = new Pair[3];
        pairArr[0] = new Pair<>("MedicationId", medication.localId);
        pairArr[1] = new Pair<>("TakenAt", DateUtil.INSTANCE.formatTime(dateTime));
        pairArr[2] = new Pair<>("TriggerTimeId", id);
        DatabaseKt.insert(database, "MedicationHistory", pairArr);
    }

    // Keeps the history ordered newest first
    public final void insertSortedHistory(List<HistoryItem> list, HistoryItem historyItem) {
        Iterator<HistoryItem> it = list.iterator();
        int i2 = 0;
        // For example, for [10:00, 08:00] and a new 09:00 item, one entry is at or after it, so
        // the item goes in at index 1. An item with an equal time lands after the existing ones,
        // and an empty list takes the item at index 0.
        while (it.hasNext() && it.next().dateTime.compareTo(historyItem.dateTime) >= 0) {
            i2++;
        }
        list.add(i2, historyItem);
    }
}
