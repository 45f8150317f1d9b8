// Stand-in for Anko's ManagedSQLiteOpenHelper (org.jetbrains.anko.db): one database shared by all
// callers of use, opened on the first use and closed when the last one ends.
package org.jetbrains.anko.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private var users = 0
    private var database: SQLiteDatabase? = null

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return open().f()
        } finally {
            release()
        }
    }

    @Synchronized
    private fun open(): SQLiteDatabase {
        if (users++ == 0) {
            try {
                database = writableDatabase
            } catch (e: RuntimeException) {
                users--
                throw e
            }
        }
        return database!!
    }

    @Synchronized
    private fun release() {
        if (--users == 0) {
            database?.close()
            database = null
        }
    }
}
