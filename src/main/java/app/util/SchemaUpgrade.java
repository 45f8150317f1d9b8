package app.util;

import android.database.sqlite.SQLiteDatabase;

import i.Unit;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Runs the helper's upgrade from version 4 to 6 on the given database.
 */
public final class SchemaUpgrade extends Lambda implements Function1<SQLiteDatabase, Unit> {
    public final NoteStore this$0;

    public SchemaUpgrade(NoteStore noteStore) {
        super(1);
        this.this$0 = noteStore;
    }

    @Override // i.w.b.Function1
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.e(database, "$receiver");
        // The versions are fixed; there is no catch, so errors skip logAndRethrow.
        this.this$0.databaseHelper.onUpgrade(database, 4, 6);
        return Unit.a;
    }
}
