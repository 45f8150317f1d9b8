/*
 * Deletes the Notes row whose Id equals $noteId and returns Anko's delete result, the count of
 * removed rows. That is 1 for an existing note and 0 for an unknown id, and errors are handed to
 * the note store's logAndRethrow.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NoteDelete extends Lambda<Object> implements Function1<SQLiteDatabase, Object> {
    public final NoteStore this$0;
    public final long $noteId;

    public NoteDelete(NoteStore noteStore, long noteId) {
        super(1);
        this.this$0 = noteStore;
        this.$noteId = noteId;
    }

    @Override
    public Object invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        try {
            // The {id} placeholder is filled from the named Pair.
            return org.jetbrains.anko.db.DatabaseKt.delete(database, "Notes", "Id = {id}", new Pair("id", Long.valueOf(this.$noteId)));
        } catch (Exception e) {
            this.this$0.logAndRethrow(e);
            throw null;
        }
    }
}
