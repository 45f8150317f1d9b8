/*
 * Saves the time, mood and text of an existing note to the Notes row with its id and returns the
 * number of rows changed. The row's profile stays as it was, and failures go to the note store's
 * logAndRethrow.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Note;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoteUpdate extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    public final NoteStore this$0;
    public final Note $note;

    public NoteUpdate(NoteStore noteStore, Note note) {
        super(1);
        this.this$0 = noteStore;
        this.$note = note;
    }

    @Override
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            // Time is stored through formatTime, the same form that NoteInsert writes and
            // NotesQuery compares against.
            org.jetbrains.anko.db.UpdateQueryBuilder query = org.jetbrains.anko.db.DatabaseKt.update(database, "Notes", new Pair("Time", WeekDays.instance.formatTime(this.$note.time)), new Pair("Mood", this.$note.mood), new Pair("Note", this.$note.text));
            query.whereArgs("Id = {id}", new Pair("id", this.$note.id));
            // A result of 0 means no note has that id, and no error is raised for it.
            return query.exec();
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
