package app.util

import android.app.NotificationManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import app.errors.AlarmScheduler
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.errors.NotificationService
import app.ratedialog.WeekDays
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.update
import org.jetbrains.anko.debug
import org.jetbrains.anko.error
import java.io.File
import java.util.UUID

/**
 * Opens the database file under filesDir at schema version 8. The default for databaseExisted
 * checks whether the file is there before the superclass opens or creates it, and does so under
 * the companion's lock. onCreate uses that flag to tell a file that already holds the old tables
 * (but was never stamped with the helper's user_version) from a brand-new, empty one.
 */
class MedicationDbHelper(context: Context, val databaseExisted: Boolean = synchronized(Companion) { File(getDatabasePath(context)).exists() })
    : ManagedSQLiteOpenHelper(context, getDatabasePath(context), version = 8), AnkoLogger {

    companion object {
        /** The lock that construction and getDatabasePath hold. */
        val lock = this

        /**
         * Holds the helper built most recently, and stays null until the first one is constructed.
         */
        var instance: MedicationDbHelper? = null
            private set

        @Synchronized
        fun getDatabasePath(context: Context): String {
            // The same path feeds both the existence check and the open, so the two always look at
            // one file; it sits in filesDir, not the default databases folder.
            return context.filesDir.resolve("Medications.db3").absolutePath
        }
    }

    init {
        // Runs after the superclass constructor, so a second helper replaces the first one here.
        instance = this
    }

    // SQLiteOpenHelper calls this when the file's user_version is 0. That happens for a missing
    // file, and also for an existing file left without a version stamp. Both branches leave the
    // same tables behind. The three shared steps at the end then bring the schema up to the state
    // onUpgrade would reach for version 8.
    override fun onCreate(db: SQLiteDatabase) {
        if (databaseExisted) {
            debug { "Upgrading database" }
            // Stays 0 if the Version query throws or returns no row. In that case neither legacy
            // step below runs, but the version 4 conversion still does.
            var dbVersion = 0
            try {
                val query = db.rawQuery("SELECT Number from Version ORDER BY Id DESC LIMIT 1;", null)
                query.use {
                    // ORDER BY Id DESC with LIMIT 1 yields at most one row: the most recently
                    // recorded version.
                    while (it.moveToNext()) {
                        dbVersion = it.getInt(it.getColumnIndex("Number"))
                    }
                }
            }
            catch (e: Exception) {
                AnalyticsService.logError(ErrorEvent.upgrade_error, e)
            }
            // The legacy steps chain together. A stored 1 runs step 2, then sets dbVersion to 2 so
            // step 3 runs as well. A stored 2 runs only step 3. A stored 3 or higher runs neither.
            if (dbVersion == 1) {
                debug { "Update to version 2" }
                try {
                    db.beginTransaction()
                    db.execSQL("CREATE TABLE [UserPreferences]([Key] [string] NOT NULL PRIMARY KEY,[Val] [string] NULL);")
                    // Dates are still text here: the version 4 step turns this UTC date into epoch seconds.
                    db.insert("UserPreferences", Pair("Key", "RateDialogShownDate"), Pair("Val", Instant.now().toString()))
                    // The boolean is stored through ContentValues as the integer 1;
                    // migrateRateDialogPreference later rewrites that 1 to the text "true".
                    db.insert("UserPreferences", Pair("Key", "ShouldShowRateDialog"), Pair("Val", true))
                    // SQLite table names ignore case, so "VERSION" reaches the Version table.
                    db.insert("VERSION", Pair("Number", 2), Pair("Description", "Create UserPreferences Table"))
                    // If any statement above throws, this line is skipped and endTransaction rolls
                    // all three inserts and the CREATE back.
                    db.setTransactionSuccessful()
                }
                catch (e: Exception) {
                    AnalyticsService.logError(ErrorEvent.upgrade_error, e)
                }
                finally {
                    db.endTransaction()
                }
                debug { "Update to version 2 done" }
                dbVersion = 2
            }
            if (dbVersion == 2) {
                debug { "Update to version 3, cancel all v1 alarms" }
                try {
                    // onCreate receives only the database, so the application context comes from
                    // App.instance.
                    val context = App.instance.applicationContext
                    AlarmScheduler.cancelAllV1Alarms(context)
                    NotificationService.deleteLegacyChannels()
                }
                catch (e: Exception) {
                    // A failed alarm or channel cleanup is only logged; the version 3 row below is
                    // still written.
                    error("UpgradeVersion3 Cancel all v1 alarms failed. Error: ", e)
                }
                try {
                    db.insert("VERSION", Pair("Number", 3), Pair("Description", "Upgrade alarms to v2"))
                }
                catch (e: Exception) {
                    AnalyticsService.logError(ErrorEvent.upgrade_error, e)
                }
                debug { "Update to version 3 done" }
            }
            debug { "Legacy upgrades done" }
            debug { "Update database to v4 including datetime in unix time" }
            // This block runs for every pre-existing file, whatever dbVersion was found. It runs
            // as one transaction: migrateReminderAndTriggerTimes rethrows its errors, so a failure
            // there rolls back the date conversions too.
            try {
                db.beginTransaction()
                migrateReminderAndTriggerTimes(db)
                // strftime('%s', ...) turns an ISO text date into epoch seconds, for example
                // '2020-01-01 00:00:00' becomes '1577836800'. A text it cannot parse becomes NULL.
                db.execSQL("UPDATE Profile set CreatedAt = strftime('%s',CreatedAt) where CreatedAt is not NULL")
                db.execSQL("UPDATE Profile set UpdatedAt = strftime('%s',UpdatedAt) where UpdatedAt is not NULL")
                db.execSQL("UPDATE Profile set DeletedAt = strftime('%s',DeletedAt) where DeletedAt is not NULL")
                db.execSQL("UPDATE Medication set CreatedAt = strftime('%s',CreatedAt) where CreatedAt is not NULL")
                db.execSQL("UPDATE Medication set UpdatedAt = strftime('%s',UpdatedAt) where UpdatedAt is not NULL")
                db.execSQL("UPDATE Medication set DeletedAt = strftime('%s',DeletedAt) where DeletedAt is not NULL")
                db.execSQL("UPDATE Reminder set SnoozeTime = strftime('%s',SnoozeTime) where SnoozeTime is not NULL")
                db.execSQL("UPDATE Reminder set StartDate = strftime('%s',StartDate) where StartDate is not NULL")
                db.execSQL("UPDATE Reminder set EndDate = strftime('%s',EndDate) where EndDate is not NULL")
                db.execSQL("UPDATE MedicationHistory set TakenAt = strftime('%s',TakenAt) where TakenAt is not NULL")
                db.execSQL("UPDATE TriggerTime set TriggerTime = strftime('%s',TriggerTime) where TriggerTime is not NULL")
                // Only the RateDialogShownDate row is converted; every other preference value is
                // left as it is.
                db.execSQL("UPDATE UserPreferences set [Val] = strftime('%s',[Val]) where [Key] = ?", arrayOf("RateDialogShownDate"))
                db.setTransactionSuccessful()
            }
            catch (e: Exception) {
                AnalyticsService.logError(ErrorEvent.upgrade_error, e)
            }
            finally {
                db.endTransaction()
            }
            debug { "Migration Complete" }

        }
        else {
            // Fresh database. The branch builds the version 1 schema, records versions 1 to 3 as
            // done, and replays the reminder migration, so new installs end on the same tables as
            // upgraded ones.
            try {
                db.beginTransaction()
                db.execSQL("CREATE TABLE [Profile]([Id] [integer] NOT NULL PRIMARY KEY,[Guid] [nchar](36) NOT NULL,[CreatedAt] [datetime] NOT NULL,[UpdatedAt] [datetime] NULL,[DeletedAt] [datetime] NULL,[Deleted] [bit] NOT NULL,[FirstName] [nvarchar](20) NOT NULL,[LastName] [nvarchar](20) NULL,[Active] [bit] NOT NULL,[DateOfBirth] [datetime] NULL,[ImagePath] [nvarchar](512) NULL);")
                // Every new database starts with one active, non-deleted profile, named from a
                // string resource.
                val name = App.instance.applicationContext.getString(R.string.default_profile_name)
                val now = LocalDateTime.now()
                val guid = UUID.randomUUID().toString()
                db.insert(
                    "Profile",
                    Pair("Guid", guid),
                    Pair("CreatedAt", WeekDays.instance.formatTimeOrNull(now)),
                    Pair("Deleted", 0),
                    Pair("FirstName", name),
                    Pair("Active", 1))

                db.execSQL("CREATE TABLE [Medication]([Id] [integer] NOT NULL PRIMARY KEY,[ProfileId] [integer] NOT NULL,[Guid] [nchar](36) NOT NULL,[CreatedAt] [datetime] NOT NULL,[UpdatedAt] [datetime] NULL,[DeletedAt] [datetime] NULL,[Deleted] [bit] NOT NULL,[Name] [nvarchar](20) NOT NULL,[Description] [nvarchar](512) NULL,[Maximum24HourDose] [int] NULL,[DoseInterval] [int] NULL,FOREIGN KEY ([ProfileId]) REFERENCES [Profile]([Id]));")
                db.execSQL("CREATE UNIQUE INDEX [IX_Medication_MedicationGuid] ON [Medication]([Guid]);")

                db.execSQL("CREATE TABLE [MedicationHistory]([Id] [integer] NOT NULL PRIMARY KEY,[MedicationId] [integer] NOT NULL,[TakenAt] [datetime] NOT NULL,FOREIGN KEY ([MedicationId]) REFERENCES [Medication]([Id]));")
                db.execSQL("CREATE INDEX [IX_MedicationHistory_Id] ON [MedicationHistory]([MedicationId]);")
                db.execSQL("CREATE INDEX [IX_Medication_History_TakenAt] ON [MedicationHistory]([TakenAt]);")

                // This first Reminder table is keyed by MedicationId, which allows one reminder
                // per medication. migrateReminderAndTriggerTimes below rebuilds it with its own
                // Id.
                db.execSQL("CREATE TABLE [Reminder]([MedicationId] [integer] NOT NULL PRIMARY KEY,[Frequency] [int] NOT NULL,[Interval] [int] NULL,[SnoozeTime] [datetime] NULL,[Snoozed] [int] DEFAULT 0,[StartDate] [date] NOT NULL,[EndDate] [date] NULL,[Days] [int] DEFAULT 0,[NotificationType] [int] DEFAULT 0,FOREIGN KEY ([MedicationId]) REFERENCES [Medication]([Id]));")

                db.execSQL("CREATE TABLE [TriggerTime]([Guid] [nchar](36) NOT NULL,[MedicationId] [integer] NOT NULL,[TriggerTime] [datetime] NOT NULL,[MedicationHistoryId] [integer] NULL,FOREIGN KEY ([MedicationId]) REFERENCES [Medication]([Id]),FOREIGN KEY ([MedicationHistoryId]) REFERENCES [MedicationHistory]([Id]));")
                db.execSQL("CREATE INDEX [IX_TriggerTime_MedicationId] ON [TriggerTime]([MedicationId]);")
                db.execSQL("CREATE UNIQUE INDEX [IX_TriggerTime_TriggerTimeGuid] ON [TriggerTime]([Guid]);")
                db.execSQL("CREATE TABLE Version ([Id] [integer] NOT NULL PRIMARY KEY,[Number] [INT] NOT NULL,[Description] [nvarchar](512) NULL);")

                // Versions 1, 2 and 3 are inserted together because this branch creates the schema
                // those legacy steps would have produced.
                db.insert("VERSION", Pair("Number", 1), Pair("Description", "Initial database"))
                db.execSQL("CREATE TABLE [UserPreferences]([Key] [string] NOT NULL PRIMARY KEY,[Val] [string] NULL);")
                db.insert("UserPreferences", Pair("Key", "RateDialogShownDate"), Pair("Val", WeekDays.instance.formatTime(LocalDateTime.now())))
                // Unlike the upgrade path, this writes the text "true" directly, so the rewrite in
                // migrateRateDialogPreference finds nothing to change here.
                db.insert("UserPreferences", Pair("Key", "ShouldShowRateDialog"), Pair("Val", true.toString()))
                db.insert("VERSION", Pair("Number", 2), Pair("Description", "Create UserPreferences Table"))
                db.insert("VERSION", Pair("Number", 3), Pair("Description", "Upgrade alarms to v2"))
                // Runs inside this transaction; if it throws, the whole creation rolls back and is
                // logged below.
                migrateReminderAndTriggerTimes(db)
                db.setTransactionSuccessful()
            }
            catch (e: Exception) {
                AnalyticsService.logError(ErrorEvent.create_db_error, e)
            }
            finally {
                db.endTransaction()
            }
        }
        // These run after either branch, outside any transaction. Each catches and logs its own
        // errors, so one failing does not stop the next.
        migrateRateDialogPreference(db)
        createNotesTable(db)
        addDeletedAtColumn(db)
    }

    // Called when the stored user_version is below 8. The checks are independent, so an older file
    // runs every later step in order: oldVersion 5 runs the steps for 6, 7 and 8.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 5) {
            migrateRateDialogPreference(db)
        }
        if (oldVersion < 6) {
            createNotesTable(db)
        }
        if (oldVersion < 7) {
            debug { "Upgrading database to v7. Remove old notification handler channel" }
            try {
                // Notification channels exist only from API 26, so older devices have nothing to
                // delete.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val context = App.instance.applicationContext
                    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    NotificationService.deleteChannel(nm, "com.solnevio.takeyourpills.lowpriority")
                }
            }
            catch (e: Exception) {
                error("UpgradeVersion7 failed. Error: ", e)
            }
            debug { "Upgrading database to v7 done" }
        }
        if (oldVersion < 8) {
            addDeletedAtColumn(db)
        }
    }

    // SQLite's ALTER TABLE cannot change a primary key. Reminder and TriggerTime are therefore
    // rebuilt by renaming them, creating the new table, copying rows and dropping the old copy.
    // Both callers run this inside their own transaction.
    private fun migrateReminderAndTriggerTimes(database: SQLiteDatabase) {
        debug { "Remove reminder constraint allow multiple notification types." }
        try {
            // A NOT NULL column can be added to a table with rows only when it has a default;
            // existing medications get 'ic_shape_tablet'.
            database.execSQL("ALTER TABLE Medication ADD [Icon] [varchar](40) NOT NULL DEFAULT 'ic_shape_tablet';")
            database.execSQL("ALTER TABLE Reminder RENAME TO ReminderOLD;")
            database.execSQL("CREATE TABLE [Reminder]([Id] [integer] NOT NULL PRIMARY KEY,[MedicationId] [integer] NOT NULL,[Frequency] [int] NOT NULL,[Interval] [int] NULL,[SnoozeTime] [datetime] NULL,[Snoozed] [int] DEFAULT 0,[StartDate] [date] NOT NULL,[EndDate] [date] NULL,[Days] [int] DEFAULT 0,[NotificationType] [int] DEFAULT 0,[Deleted] [bit] NOT NULL DEFAULT 0,[CreatedAt] [datetime] NOT NULL,FOREIGN KEY ([MedicationId]) REFERENCES [Medication]([Id]));")
            database.execSQL("CREATE INDEX [IX_Reminder_MedicationId] ON [Reminder]([MedicationId]);")
            database.execSQL("CREATE INDEX [IX_Reminder_CreatedAt_StartDate] ON [Reminder]([CreatedAt], [StartDate]);")
            // SELECT * depends on ReminderOLD having exactly the nine listed columns, in that
            // order. Id is assigned by SQLite as the integer primary key, Deleted takes its
            // default 0, and CreatedAt is set to now.
            database.execSQL("INSERT INTO Reminder (MedicationId,Frequency,Interval,SnoozeTime,Snoozed,StartDate,EndDate,Days,NotificationType,CreatedAt) SELECT *,? FROM ReminderOLD;", arrayOf(WeekDays.instance.formatTime(LocalDateTime.now())))
            database.execSQL("Drop TABLE ReminderOLD;")
            // Index names are schema-wide, and a renamed table keeps its indexes. Dropping them
            // first frees IX_TriggerTime_TriggerTimeGuid to be recreated on the new table.
            database.execSQL("DROP INDEX [IX_TriggerTime_MedicationId];")
            database.execSQL("DROP INDEX [IX_TriggerTime_TriggerTimeGuid];")
            database.execSQL("ALTER TABLE TriggerTime RENAME TO TriggerTimeOLD;")
            database.execSQL("CREATE TABLE [TriggerTime]([Guid] [nchar](36) NOT NULL,[ReminderId] [integer] NOT NULL,[TriggerTime] [datetime] NOT NULL,FOREIGN KEY ([ReminderId]) REFERENCES [Reminder]([Id]));")
            database.execSQL("CREATE INDEX [IX_TriggerTime_ReminderId] ON [TriggerTime]([ReminderId]);")
            database.execSQL("CREATE UNIQUE INDEX [IX_TriggerTime_TriggerTimeGuid] ON [TriggerTime]([Guid]);")
            // The old Reminder allowed one row per medication, so each trigger time maps to at
            // most one reminder. The inner join drops trigger times whose medication had no
            // reminder.
            database.execSQL("INSERT INTO TriggerTime (Guid,ReminderId,TriggerTime) SELECT TriggerTimeOLD.Guid,Reminder.Id,TriggerTimeOLD.TriggerTime FROM TriggerTimeOLD INNER JOIN Reminder on TriggerTimeOLD.MedicationId = Reminder.MedicationId;")
            database.execSQL("ALTER TABLE MedicationHistory ADD TriggerTimeId [nchar](36) REFERENCES [TriggerTime]([Guid]);")
            database.execSQL("CREATE INDEX [IX_MedicationHistory_TriggerTimeId] ON [MedicationHistory]([TriggerTimeId]);")
            // The correlated subquery links each history row to the trigger that pointed at it,
            // and leaves NULL where no old trigger referenced that history Id.
            database.execSQL("UPDATE MedicationHistory SET TriggerTimeId = (SELECT TriggerTimeOLD.Guid FROM TriggerTimeOLD WHERE MedicationHistory.Id = TriggerTimeOLD.MedicationHistoryId);")
            database.execSQL("Drop TABLE TriggerTimeOLD;")
            database.execSQL("CREATE TABLE [Notifications]([TriggerTimeId] [nchar](36) NOT NULL PRIMARY KEY,[MedicationId] [nchar](36) NOT NULL,[ProfileId] [nchar](36) NOT NULL,[AlarmVersion] [nchar](5) NOT NULL,[Time] [integer]);")
        }
        catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.upgrade_error, e)
            // the caller's transaction then rolls back rather than commit half of the migration
            throw e
        }
        debug { "Remove reminder constraint done." }
    }

    private fun migrateRateDialogPreference(database: SQLiteDatabase) {
        debug { "Change ShouldShowRateDialog to string" }
        try {
            // The Anko update builder fills {shouldShowRateDialog} in the where clause with the
            // quoted key.
            val newQuery = database.update("UserPreferences", Pair("Val", true.toString()))
            // Only rows whose value is still the integer 1 match. For example, a Val of 1 becomes
            // "true", while a row already holding "true" is left alone, so running this again
            // changes nothing.
            newQuery.whereArgs("key={shouldShowRateDialog} AND val=1", Pair("shouldShowRateDialog", "ShouldShowRateDialog"))
            newQuery.exec()
        }
        catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.upgrade_error, e)
        }
        debug { "Change ShouldShowRateDialog to string done" }
    }

    private fun createNotesTable(database: SQLiteDatabase) {
        debug { "Create notes table" }
        try {
            // There is no IF NOT EXISTS, so a second run fails with "table exists"; that error is
            // caught and logged. Mood defaults to -1.
            database.execSQL("CREATE TABLE [Notes]([Id] [integer] NOT NULL PRIMARY KEY,[ProfileId] [integer] NOT NULL,[Time] [datetime] NOT NULL,[Mood] [int] DEFAULT -1,[Note] [nvarchar](500) NULL," +
                    "FOREIGN KEY ([ProfileId]) REFERENCES [Profile]([Id]));")
            database.execSQL("CREATE INDEX [IX_Notes_Time] ON [Notes]([Time]);")
            database.execSQL("CREATE INDEX [IX_Notes_ProfileId] ON [Notes]([ProfileId]);")
        }
        catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.upgrade_error, e)
        }
        debug { "Create notes table done" }
    }

    private fun addDeletedAtColumn(database: SQLiteDatabase) {
        debug { "Add deleted at column" }
        try {
            // The new column is NULL for every existing reminder until the update below.
            database.execSQL("ALTER TABLE Reminder Add [DeletedAt] [datetime]")
            database.execSQL("DROP INDEX [IX_Reminder_CreatedAt_StartDate];")
            database.execSQL("CREATE INDEX [IX_Reminder_Dates] ON [Reminder]([CreatedAt], [StartDate], [DeletedAt]);")
            // Fix up old reminders which are no longer required
            database.execSQL(
                "UPDATE Reminder SET DeletedAt = ? WHERE Id IN " +
                        "(SELECT Id FROM " +
                        "(SELECT Id, MAX(Reminder.CreatedAt) FROM Reminder GROUP BY MedicationId " +
                        "HAVING DELETED = 1))",
                arrayOf(WeekDays.instance.formatTime(LocalDateTime.now()))
            )
        }
        catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.upgrade_error, e)
        }
        debug { "Add deleted at column done" }
    }
}
