package app.util;

import android.database.sqlite.SQLiteDatabase;

import i.Pair;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Removes one note by its Id.
 */
public final class NoteDelete extends Lambda implements Function1<SQLiteDatabase, Object> {
    public final NoteStore this$0;
    public final long $noteId;

    public NoteDelete(NoteStore noteStore, long noteId) {
        super(1);
        this.this$0 = noteStore;
        this.$noteId = noteId;
    }

    @Override // i.w.b.Function1
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.e(database, "$receiver");
        try {
            // The condition matches only the Notes row whose Id equals noteId; any failure goes
            // through logAndRethrow.
            return k.a.a.c.b.b(database, "Notes", "Id = {id}", new Pair("id", Long.valueOf(this.$noteId)));
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
