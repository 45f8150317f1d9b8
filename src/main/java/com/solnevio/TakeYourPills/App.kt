package com.solnevio.TakeYourPills

import android.app.Application
import android.app.NotificationManager
import android.text.format.DateFormat
import com.solnevio.TakeYourPills.errors.NotificationService
import com.solnevio.TakeYourPills.util.DatabasePreferences
import com.solnevio.TakeYourPills.util.MedicationDbHelper
import com.solnevio.TakeYourPills.util.MedicationsSQLiteDataStore
import com.solnevio.TakeYourPills.util.NoteStore
import com.solnevio.TakeYourPills.util.NotificationDao
import com.solnevio.TakeYourPills.util.ProfileStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale
import org.jetbrains.anko.AnkoLogger

class App : Application(), AnkoLogger {

    lateinit var medicationsSQLiteDataStore: MedicationsSQLiteDataStore
    lateinit var profilesSQLiteDataStore: ProfileStore
    lateinit var userPreferencesDataStore: DatabasePreferences
    lateinit var notificationDataStore: NotificationDao
    lateinit var notesDataStore: NoteStore

    /**
     * Set when the database did not exist before this launch
     */
    var channelSetupNeeded = false
    private var unusedFlag = false

    val locale: Locale by lazy {
        val defaultLocale = Locale.getDefault()
        defaultLocale
    }

    val is24HourFormat: Boolean
        by lazy { DateFormat.is24HourFormat(this) }

    override fun onCreate() {
        super.onCreate()

        AndroidThreeTen.init(this)
        // Set before the channel setup below, because that path calls getInstance(), which throws
        // while instance is still null.
        instance = this
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Reuse the shared database helper, or open a new one
        val helper = synchronized(MedicationDbHelper.lock) {
            MedicationDbHelper.instance ?: MedicationDbHelper(applicationContext)
        }

        // Channels are created only when the database is new, so they are set up once per install
        // rather than on every launch.
        channelSetupNeeded = !helper.databaseExisted
        if (channelSetupNeeded) {
            NotificationService.createChannels(getInstance().applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        }

        // All stores share the one helper obtained above.
        medicationsSQLiteDataStore = MedicationsSQLiteDataStore(helper)
        profilesSQLiteDataStore = ProfileStore(helper)
        userPreferencesDataStore = DatabasePreferences(helper)
        notificationDataStore = NotificationDao(helper)
        notesDataStore = NoteStore(helper)

        // Resolve the lazily computed values up front
        locale
        // Reading both here fixes their values at launch; later locale or clock-format changes are
        // not picked up until the process restarts.
        is24HourFormat
    }

    companion object {
        private var instance: App? = null

        @JvmStatic
        fun getInstance(): App {
            // Throws if called before onCreate has run.
            return instance as App
        }
    }
}
