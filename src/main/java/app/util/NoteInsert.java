/*
 * Inserts a note under the active profile inside a transaction, then reads the new row id back
 * into $note.id, so the caller's Note object is changed. The insert and the id read commit
 * together or not at all.
 */
package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Note;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoteInsert extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NoteStore this$0;
    public final Note $note;

    public NoteInsert(NoteStore noteStore, Note note) {
        super(1);
        this.this$0 = noteStore;
        this.$note = note;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            database.beginTransaction();
            // An active profile must exist. The INSERT copies the Id of one active profile through
            // SELECT with LIMIT 1, and with no active profile it inserts no row.
            database.execSQL("INSERT INTO Notes (ProfileId,Time,Mood,Note) SELECT Id, ?, ?, ? FROM Profile WHERE Active = 1 LIMIT 1;", new Object[]{WeekDays.instance.formatTime(this.$note.time), Integer.valueOf(this.$note.mood), this.$note.text});
            // last_insert_rowid is tracked per connection, so it must run on this same database
            // handle right after the insert.
            Cursor cursor = database.rawQuery("SELECT last_insert_rowid() as id", null);
            try {
                while (cursor.moveToNext()) {
                    this.$note.id = cursor.getLong(cursor.getColumnIndex("id"));
                }
            } catch (Throwable error) {
                // closeFinally closes the cursor while keeping the original error, which is then
                // rethrown to the outer catch.
                AppUtils.closeFinally(cursor, error);
                throw error;
            }
            AppUtils.closeFinally(cursor, null);
            // Reached only after the insert and the id read both succeed. endTransaction in the
            // finally then commits, and otherwise it rolls back.
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        } finally {
            database.endTransaction();
        }
    }
}
