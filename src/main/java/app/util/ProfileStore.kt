/*
 * Keeps Profile rows from the database in a list that is loaded lazily and then mirrored by every
 * write. Each public member calls ensureLoaded first, so the list is filled once from non-deleted
 * rows before use. remove and setActive update the database first, then apply the same change to
 * the cached objects. setActive clears every active row before flagging the chosen one, and
 * loading activates the first row when none is active.
 */
package app.util

import android.util.Log
import app.ratedialog.WeekDays
import app.reminder.Profile
import org.jetbrains.anko.db.update
import org.threeten.bp.LocalDateTime

/** In-memory store for profiles.  */
class ProfileStore(@JvmField val databaseHelper: MedicationDbHelper) : ErrorLoggingBase() {
    /**
     * Set only by ensureLoaded. Reading it before a load throws, because it is lateinit.
     */
    lateinit var items: MutableList<Profile>
    private var loaded: Boolean = false

    fun remove(profile: Profile) {
        ensureLoaded()

        // One timestamp is shared by the object fields and the database row, so both record the
        // same instant.
        val now = LocalDateTime.now()
        profile.updatedAt = now
        profile.deletedAt = now

        databaseHelper.use {
            try {
                val timestamp = WeekDays.instance.formatTime(now)
                // Soft delete: the row is flagged, not removed, and only matches when it is not
                // the active profile; the list below drops it under the same rule.
                update("Profile", "UpdatedAt" to timestamp, "DeletedAt" to timestamp, "Deleted" to 1)
                        .whereArgs("Guid = {guid} AND Active = 0", "guid" to profile.id)
                        .exec()
            } catch (e: Exception) {
                logAndRethrow(e)
            }
        }

        // Mirrors the SQL condition, so an active profile stays in both the table and the list.
        items.firstOrNull { it.id == profile.id && !it.active }?.let { items.remove(it) }
    }

    val activeProfile: Profile
        get() {
            ensureLoaded()
            // first throws if no profile is active. ensureLoaded normally guarantees that one is.
            val profile = items.first { it.active }
            // resolves the log tag; the result is not used
            loggerTag
            return profile
        }

    fun findProfile(id: String): Profile? {
        ensureLoaded()
        return items.firstOrNull { it.id == id }
    }

    fun ensureLoaded() {
        if (loaded) {
            return
        }
        val list = ArrayList<Profile>()
        // The column order sets the cursor indices below: Guid is 0, FirstName 1, LastName 2 and
        // Active 3.
        val query = "SELECT Guid,FirstName, LastName, Active FROM Profile WHERE Profile.Deleted <> 1"
        databaseHelper.use {
            try {
                rawQuery(query, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Guid, at index 0, goes in as the last constructor argument. An Active
                        // value of 1 means true, and any other value means false.
                        list.add(Profile(cursor.getString(1), cursor.getString(2), cursor.getInt(3) == 1, null, null, null, null, null, cursor.getString(0)))
                    }
                }
            } catch (e: Exception) {
                logAndRethrow(e)
            }
        }
        this.items = list
        // marked as loaded before activating a profile, since setActive() calls ensureLoaded() again
        this.loaded = true
        if (this.items.firstOrNull { it.active } == null) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, "Failed to get active profile. Setting profile 0 as active.")
            }
            this.setActive(this.items[0])
        }
    }

    fun setActive(profile: Profile) {
        ensureLoaded()
        val now = LocalDateTime.now()
        profile.updatedAt = now

        databaseHelper.use {
            try {
                // Both updates commit together. If either one throws, endTransaction runs without
                // the success mark and both are undone.
                beginTransaction()
                val timestamp = WeekDays.instance.formatTime(now)
                update("Profile", "UpdatedAt" to timestamp, "Active" to 0)
                        .whereArgs("Active = 1")
                        .exec()
                update("Profile", "UpdatedAt" to timestamp, "Active" to 1)
                        .whereArgs("Guid = {guid}", "guid" to profile.id)
                        .exec()
                setTransactionSuccessful()
            } catch (e: Exception) {
                logAndRethrow(e)
            } finally {
                endTransaction()
            }
        }
        // Swaps the cached flags to match the database. first throws if the profile is not in
        // items.
        items.firstOrNull { it.active }?.also { p ->
            p.updatedAt = profile.updatedAt
            p.active = false
        }
        items.first { it.id == profile.id }.active = true
    }

    /**
     * Passing true clears the flag, so ensureLoaded queries again and replaces items with a new
     * list.
     */
    fun getItems(reload:Boolean = false):List<Profile>{
        if(reload){
            loaded = false
        }
        ensureLoaded()

        return items
    }
}
