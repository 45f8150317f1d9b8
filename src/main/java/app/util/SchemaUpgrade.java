/*
 * Calls the database helper's onUpgrade on the given database with old version 4 and new version 6
 * fixed in the code. No exception is caught here, so errors reach the caller without going through
 * logAndRethrow.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SchemaUpgrade extends Lambda<Unit> implements Function1<SQLiteDatabase, Unit> {
    public final NoteStore this$0;

    public SchemaUpgrade(NoteStore noteStore) {
        super(1);
        this.this$0 = noteStore;
    }

    @Override
    public Unit invoke(SQLiteDatabase receiver) {
        SQLiteDatabase database = receiver;
        Intrinsics.checkNotNullParameter(database, "$receiver");
        // Runs on whatever connection the caller passed in, whatever version that database
        // reports.
        this.this$0.databaseHelper.onUpgrade(database, 4, 6);
        return Unit.INSTANCE;
    }
}
