package com.solnevio.TakeYourPills

import android.app.Application
import android.app.NotificationManager
import android.text.format.DateFormat
import app.errors.NotificationService
import app.errors.TimeZoneAdjuster
import app.util.DatabasePreferences
import app.util.MedicationDbHelper
import app.util.MedicationsSQLiteDataStore
import app.util.NoteStore
import app.util.NotificationDao
import app.util.ProfileStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale
import org.jetbrains.anko.AnkoLogger

class App : Application(), AnkoLogger {

    lateinit var medicationsStore: MedicationsSQLiteDataStore
    lateinit var profileStore: ProfileStore
    lateinit var userPreferencesStore: DatabasePreferences
    lateinit var notificationStore: NotificationDao
    lateinit var notesStore: NoteStore

    /**
     * Set when the database did not exist before this launch
     */
    @JvmField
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
            NotificationService.createAndroidOChannels(instance.applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        }

        // All stores share the one helper obtained above.
        medicationsStore = MedicationsSQLiteDataStore(helper)
        profileStore = ProfileStore(helper)
        userPreferencesStore = DatabasePreferences(helper)
        notificationStore = NotificationDao(helper)
        notesStore = NoteStore(helper)
        // As TimeZoneChangedReceiver does: the zone is stored before any change, and a change made
        // while the app was not running shifts the reminders now.
        if (TimeZoneAdjuster.INSTANCE.autoAdjustTimeZone(this)) {
            medicationsStore.getItems(true)
        }

        // Resolve the lazily computed values up front
        locale
        // Reading both here fixes their values at launch; later locale or clock-format changes are
        // not picked up until the process restarts.
        is24HourFormat
    }

    companion object {
        // Throws if called before onCreate has run.
        @JvmStatic
        lateinit var instance: App
            private set
    }
}
