package app.util;

import android.database.sqlite.SQLiteDatabase;

import app.ratedialog.WeekDays;
import app.reminder.Note;
import i.Pair;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Writes a note's time, mood and text back to its row in Notes.
 */
public final class NoteUpdate extends Lambda implements Function1<SQLiteDatabase, Object> {
    public final NoteStore this$0;
    public final Note $note;

    public NoteUpdate(NoteStore noteStore, Note note) {
        super(1);
        this.this$0 = noteStore;
        this.$note = note;
    }

    @Override // i.w.b.Function1
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.e(database, "$receiver");
        try {
            k.a.a.c.d query = k.a.a.c.b.g(database, "Notes", new Pair("Time", WeekDays.instance.formatTime(this.$note.time)), new Pair("Mood", this.$note.mood), new Pair("Note", this.$note.text));
            // The row is matched on note.id, so the note must already carry the id of its row, as
            // NoteInsert sets it.
            query.d("Id = {id}", new Pair("id", this.$note.id));
            return query.a();
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
