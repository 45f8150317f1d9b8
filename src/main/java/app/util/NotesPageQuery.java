/*
 * Loads one page of the active profile's merged timeline of notes and medication intake entries,
 * newest first. Rows are converted with NoteStore.readEntry and appended to $notes. Callers page
 * by raising $offset in steps of $pageSize. Unlike NotesQuery, this query has no date bound.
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

public final class NotesPageQuery extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NoteStore this$0;
    public final int $pageSize;
    public final int $offset;
    public final List $notes;

    public NotesPageQuery(NoteStore noteStore, int pageSize, int offset, List list) {
        super(1);
        this.this$0 = noteStore;
        this.$pageSize = pageSize;
        this.$offset = offset;
        this.$notes = list;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        // ORDER BY, LIMIT and OFFSET apply to the whole UNION ALL, not to either half. Example:
        // pageSize 20 with offset 40 returns rows 41 to 60 of the merged list. Both numbers are
        // bound as strings, which SQLite converts to integers for LIMIT and OFFSET.
        Cursor cursor = database.rawQuery("SELECT Notes.Id as NoteId,Time,Mood,Note,-1 as MedicationId,NULL as MedicationName, NULL as MedicationIcon FROM [Notes] INNER JOIN Profile on Profile.Id = Notes.ProfileId WHERE Profile.Active = 1 UNION ALL SELECT -1 as NoteId,TakenAt as Time,-1, NULL as Note, Medication.Id as MedicationId, Name as MedicationName, Icon as MedicationIcon FROM [MedicationHistory] INNER JOIN [Medication] on MedicationHistory.MedicationId = Medication.Id INNER JOIN [Profile] on Profile.Id = Medication.ProfileId WHERE Profile.Active = 1 ORDER BY Time DESC LIMIT ? OFFSET ?;", new String[]{String.valueOf(this.$pageSize), String.valueOf(this.$offset)});
        try {
            while (cursor.moveToNext()) {
                NoteStore noteStore = this.this$0;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                // Null results are skipped, so $notes can grow by fewer than $pageSize items, as
                // it also does on the last page.
                HasDateTime entry = NoteStore.readEntry(noteStore, cursor);
                if (entry != null) {
                    this.$notes.add(entry);
                }
            }
        } catch (Exception e) {
            // Errors are logged and rethrown through the store, and the cursor is closed in the
            // finally.
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            cursor.close();
        }
        return Unit.INSTANCE;
    }
}
