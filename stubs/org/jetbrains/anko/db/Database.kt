// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db): insert, replace, update and delete
// with (column, value) pairs. A {name} in a where clause becomes a bound parameter.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long =
    replace(tableName, null, values.toContentValues())

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

/**
 * Unlike Anko, which writes each {name} value into the SQL text with strings quoted, this sends
 * the values as bound ? arguments, as whereArgs below does too.
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, whereArgs) = bindArguments(whereClause, args.toMap())
    return delete(tableName, where.ifEmpty { null }, whereArgs)
}

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null

    /**
     * A second call replaces the earlier clause, where Anko throws because a selection was already
     * applied.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val (sql, bound) = bindArguments(select, args.toMap())
        where = sql
        whereArgs = bound
        return this
    }

    fun whereArgs(select: String): UpdateQueryBuilder = whereArgs(select, *emptyArray())

    fun exec(): Int = db.update(tableName, values.toContentValues(), where, whereArgs)
}

/** Turns each {name} into ? and returns the values in their order; a name without a value throws. */
internal fun bindArguments(clause: String, args: Map<String, Any>): Pair<String, Array<String>> {
    val bound = ArrayList<String>()
    val sql = Regex("\\{([^}]+)\\}").replace(clause) {
        val value = args[it.groupValues[1]] ?: throw IllegalStateException("Can't find a value for ${it.groupValues[1]}")
        bound.add(if (value is Boolean) (if (value) "1" else "0") else value.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

internal fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type: ${value.javaClass.name}")
        }
    }
    return values
}
