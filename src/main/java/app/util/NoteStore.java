/*
 * Loads the active profile's diary timeline as HasDateTime items, newest first: either notes alone
 * or notes merged with medication intake entries. loadEntries creates a list and runs NotesQuery
 * through databaseHelper.use. NotesQuery turns each row into a Note or a MedicationShort through
 * readEntry, which NotesPageQuery also uses. Both halves of the merged SQL emit the same seven
 * columns, filling the other half's columns with -1 and NULL. readEntry relies on those -1 markers
 * to tell the two kinds of row apart.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.HasDateTime;
import app.reminder.MedicationShort;
import app.reminder.Note;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.LocalDate;
import support.CursorOutline;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class NoteStore extends ErrorLoggingBase {
    /**
     * SchemaUpgrade also reaches onUpgrade through this helper.
     */
    public final MedicationDbHelper databaseHelper;

    /**
     * Appends to $entries, the list loadEntries creates, in the order the SQL returns rows.
     */
    public final class NotesQuery extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
        final boolean $includeMedications;
        final LocalDate $starDate;
        final LocalDate $endDate;
        final List $entries;

        public NotesQuery(boolean includeMedications, LocalDate starDate, LocalDate endDate, List entries) {
            super(1);
            this.$includeMedications = includeMedications;
            this.$starDate = starDate;
            this.$endDate = endDate;
            this.$entries = entries;
        }

        @Override
        public Unit invoke(SQLiteDatabase receiver) {
            SQLiteDatabase database = receiver;
            Intrinsics.checkNotNullParameter(database, "$receiver");
            String sql;
            if (this.$includeMedications) {
                // Four placeholders in the order start, end, start, end. The end is
                // excluded. Active is tested in the INNER JOIN condition, which filters the same
                // as testing it in WHERE.
                sql = "SELECT Notes.Id as NoteId,Time,Mood,Note,-1 as MedicationId,NULL as MedicationName, NULL as MedicationIcon FROM [Notes] INNER JOIN Profile on Profile.Id = Notes.ProfileId AND Profile.Active = 1 WHERE Time >= ? AND Time < ? UNION ALL SELECT -1 as NoteId,TakenAt as Time,-1, NULL as Note, Medication.Id as MedicationId, Name as MedicationName, Icon as MedicationIcon FROM [MedicationHistory] INNER JOIN [Medication] on MedicationHistory.MedicationId = Medication.Id INNER JOIN [Profile] on Profile.Id = Medication.ProfileId AND Profile.Active = 1 WHERE Time >= ? AND Time < ? ORDER BY Time DESC;";
            } else {
                // Notes only, with two placeholders: start, then end.
                sql = "SELECT Notes.Id as NoteId,Time,Mood,Note,-1 as MedicationId,NULL as MedicationName, NULL as MedicationIcon FROM [Notes] INNER JOIN Profile on Profile.Id = Notes.ProfileId AND Profile.Active = 1 WHERE Time >= ? AND Time < ? ORDER BY Time DESC;";
            }
            String query = sql;

            // Both dates go through atStartOfDay() and formatTime, so they are compared in the same form as
            // the stored times.
            String start = WeekDays.instance.formatTime(this.$starDate.atStartOfDay());
            // The end is midnight at the start of $endDate and is excluded, so that day's entries
            // are left out. Example: start D and end D+1 give day D only, and equal dates give
            // nothing.
            String end = WeekDays.instance.formatTime(this.$endDate.atStartOfDay());
            // The argument count must match the chosen SQL: four for the merged query and two for
            // notes only.
            Cursor cursor = database.rawQuery(query,
                    this.$includeMedications ? new String[]{start, end, start, end} :
                        new String[]{start, end});
            try {
                while (cursor.moveToNext()) {
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    // Rows that readEntry cannot classify come back null and are skipped.
                    HasDateTime entry = readEntry(NoteStore.this, cursor);
                    if (entry != null) {
                        this.$entries.add(entry);
                    }
                }
            } catch (Exception e) {
                // Row errors are logged and rethrown through the store, and the cursor is closed
                // in the finally.
                NoteStore.this.logAndRethrow(e);
                throw null;
            } finally {
                cursor.close();
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Classifies one row of the seven-column shape. A NoteId other than -1 gives a Note, with its
     * mood narrowed to int. Otherwise a MedicationId other than -1 gives a MedicationShort, whose
     * name and icon must be non-null. Both -1 gives null. Example: a medication row with NoteId -1
     * and MedicationId 7 becomes MedicationShort 7. Both kinds read Time as a long and convert it
     * with instantToDateTime. A null noteStore throws NullPointerException.
     */
    public static final HasDateTime readEntry(NoteStore noteStore, Cursor cursor) {
        Objects.requireNonNull(noteStore);
        long noteId = cursor.getLong(cursor.getColumnIndex("NoteId"));
        long medicationId = cursor.getLong(cursor.getColumnIndex("MedicationId"));

        if(((noteId == -1) && (medicationId == -1)))
            return null;

        return (noteId != -1)
                ? new Note(noteId, WeekDays.instance.instantToDateTime(cursor.getLong(cursor.getColumnIndex("Time"))), (int) cursor.getLong(cursor.getColumnIndex("Mood")), cursor.getString(cursor.getColumnIndex("Note")))
                : new MedicationShort(medicationId, WeekDays.instance.instantToDateTime(cursor.getLong(cursor.getColumnIndex("Time"))), CursorOutline.getNonNullString(cursor, "MedicationName", "cursor.getString(cursor.\u2026nIndex(\"MedicationName\"))"), CursorOutline.getNonNullString(cursor, "MedicationIcon", "cursor.getString(cursor.\u2026nIndex(\"MedicationIcon\"))"));
    }

    /**
     * Rejects a null helper at construction.
     */
    public NoteStore(MedicationDbHelper medicationDbHelper) {
        super();
        Intrinsics.checkNotNullParameter(medicationDbHelper, "databaseHelper");
        this.databaseHelper = medicationDbHelper;
    }

    /**
     * Returns the list that NotesQuery appends to, newest first as the SQL orders it. startDate is
     * included and endDate is excluded.
     */
    public final List<HasDateTime> loadEntries(LocalDate starDate, LocalDate endDate, boolean includeMedications) {
        Intrinsics.checkNotNullParameter(starDate, "starDate");
        Intrinsics.checkNotNullParameter(endDate, "endDate");
        List<HasDateTime> entries = new ArrayList<HasDateTime>();
        databaseHelper.use(new NotesQuery(includeMedications, starDate, endDate, entries));
        return entries;
    }
}
