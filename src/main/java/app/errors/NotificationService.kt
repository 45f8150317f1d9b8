/*
 * Posts the notification for a fired reminder alarm and manages the notification channels it uses.
 * createNotification loads the medication, reminder and profile, rejects alarms without a version
 * by cancelling their v1 alarms, schedules the next v2 alarm and skips doses already taken today.
 * It then builds a notification whose click, dismiss, snooze and take actions are broadcast
 * PendingIntents from createPendingIntent, posts it and stores a NotificationData record.
 * createAndroidOChannels creates the "notify" and "alarm" channels on API 26 and above, and
 * deleteLegacyChannels removes those two plus "lowpriority". Load failures throw to the caller; a
 * failed save is only reported to analytics.
 */
package app.errors

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import app.ratedialog.LoggerSingleton
import app.reminder.NotificationData
import app.reminder.ReminderKind
import app.util.LoadTakenAt
import app.util.NotificationUpsert
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.services.NotificationBroadcastReceiver
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.warn
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import kotlin.jvm.internal.Ref

object NotificationService : AnkoLogger {
    /**
     * Called when an alarm fires; silent selects the quiet channel, minimum priority and no sound,
     * and time becomes the notification timestamp and the saved record's time.
     */
    @Throws(Exception::class)
                fun createNotification(context: Context,
                                       medicationId: String,
                                       profileId: String,
                                       triggerTimeId: String,
                                       alarmVersion: String?,
                                       time: LocalDateTime,
                                       silent: Boolean) {
        val notificationKind = ReminderKind.Notification
        trace()
        val profileStore = app.profileStore
        val store = app.medicationsStore
        // A missing medication or reminder throws before anything is scheduled or shown.
        val m = store.loadMedication(medicationId)
            ?: throw Exception("NotificationService.createNotification - Medication not found $medicationId")

        val reminder = m.schedule
            ?: throw Exception("NotificationService.createNotification - Reminder not found for ${m.title}")

        val profilesCount = profileStore.getItems().size
        val profile = profileStore.findProfile(profileId)
        // A reminder whose profile is gone deletes its medication and throws, so no notification
        // appears; after this check profile is non-null.
        if (profile == null) {
            val profileDeletedMessage = "NotificationService.createNotification - Profile not found $profileId. " +
                    "Reminder has been deleted."
            m.delete(context, false)
            throw Exception(profileDeletedMessage)
        }

        //V1 Notifications should be cancelled and should never trigger
        if (alarmVersion == null) {
            try {
                AlarmScheduler.cancelReminderAlarms(m)
            } catch (e: Exception) {
                error("CancelAlarmV1 Error", e)
            }
            // The exception is thrown even when cancelling failed, so a v1 alarm never produces a
            // notification.
            throw Exception("NotificationService.createNotification - " +
                    "Old reminder triggered for medication ${m.title}. Alarm has been cancelled.")
        }

        // Scheduled before the taken check, so the next alarm is set even when this notification
        // is skipped.
        AlarmScheduler.scheduleAlarm(profile.id, m, reminder)

        // The taken check runs only when triggerTimeId is among the reminder's trigger times;
        // otherwise the notification is shown without it.
        val triggerTime = reminder.triggerTimes.firstOrNull { it.id == triggerTimeId }
        if (triggerTime != null) {
            val today = LocalDate.now()
            // LoadTakenAt fills this reference as an out parameter; it stays null when no dose is
            // recorded for today.
            val takenAtRef = Ref.ObjectRef<LocalDateTime?>()
            takenAtRef.element = null
            store.databaseHelper.use(LoadTakenAt(store, triggerTimeId, today, takenAtRef))
            val existingTakenAt = takenAtRef.element
            if (existingTakenAt != null) {
                warn {
                    val takenAt = "NotificationService.createNotification - Reminder " +
                            "for ${m.title} triggering at ${triggerTime.localTime} " +
                            "already taken at $existingTakenAt. Skipping notification..."
                    takenAt
                }
                return
            }
        }

        // With more than one stored profile the title names the profile as well as the medication.
        val title = if (profilesCount > 1) {
            context.getString(R.string.notification_title_multiProfile, profile.displayName(), m.title)
        } else {
            context.getString(R.string.notification_title, m.title)
        }

        val messageText = m.description
        val dismissText = context.getString(R.string.notification_buttonDismiss)
        val snoozeText = context.getString(R.string.notification_buttonSnooze)
        val takeText = context.getString(R.string.notification_buttonTake)

        val kind = reminder.notificationType

        // The trigger time id is the notification tag, so a later notification for the same
        // trigger time replaces the earlier one.
        val notificationId = triggerTimeId
        // All four PendingIntents use request code 0 and the same extras, so the action suffix
        // alone keeps them distinct.
        val pendingIntent = createPendingIntent(
                context, "${notificationId}_NotificationClicked", medicationId, profileId, triggerTimeId,
                kind
        )

        val pendingIntentDismiss = createPendingIntent(
                context, "${notificationId}_NotificationDismiss", medicationId, profileId, triggerTimeId,
                kind
        )

        val pendingIntentSnooze = createPendingIntent(
                context, "${notificationId}_NotificationSnooze", medicationId, profileId, triggerTimeId,
                kind
        )

        val pendingIntentTake = createPendingIntent(
                context, "${notificationId}_NotificationTake", medicationId, profileId, triggerTimeId,
                kind
        )

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Runs on every notification; on API 26 and above it also logs a channel-creation event
        // each time.
        createAndroidOChannels(mNotificationManager) //Calls Android O methods

        val style = NotificationCompat.BigTextStyle()
                .bigText(messageText)

        // Priority matters only below API 26; from then on the channel's importance applies.
        val notificationPriority = if (silent) {
            Notification.PRIORITY_MIN
        } else {
            Notification.PRIORITY_MAX
        }

        val zonedTime = time.atZone(ZoneId.systemDefault())
        // Converts the local time in the system zone to epoch millis: 08:00:00.5 gives the epoch
        // seconds of 08:00:00 plus 500 ms.
        val timeStamp = Instant.ofEpochSecond(zonedTime.toEpochSecond(), zonedTime.nano.toLong()).toEpochMilli()

        // Silent alarms and plain notifications share the "notify" channel; every other kind uses
        // the "alarm" channel with the alarm ringtone.
        val channelId = if (silent || kind == notificationKind)
            "com.solnevio.takeyourpills.notify"
        else
            "com.solnevio.takeyourpills.alarm"

        var mBuilder = NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)
                .addAction(0, dismissText, pendingIntentDismiss)
                .addAction(0, snoozeText, pendingIntentSnooze)
                .addAction(0, takeText, pendingIntentTake)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setOngoing(true)
                .setPriority(notificationPriority)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setWhen(timeStamp)


        if (messageText.isNotEmpty()) {
            mBuilder.setContentText(messageText)
            mBuilder = mBuilder.setStyle(style)
        }

        // Silent removes sound and vibration, the Notification kind uses the system defaults, and
        // other kinds get the alarm ringtone with a custom vibration.
        if (silent) {
            mBuilder.setSound(null)
            mBuilder.setVibrate(null)

            mBuilder.setSilent(true)
        } else if (kind == notificationKind) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        } else {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            // The pattern waits 1 s, then vibrates and pauses in 1 s steps: on, off, on, off.
            val alarmVibrate = longArrayOf(1000, 1000, 1000, 1000, 1000)
            mBuilder.setSound(uri)
            mBuilder.setVibrate(alarmVibrate)
        }

        val notification = mBuilder.build()
        // Flags are set after build: NO_CLEAR keeps the notification through clear-all, and
        // INSISTENT, for the Alarm kind only, repeats the sound until the notification is handled.
        notification.flags = notification.flags.or(Notification.FLAG_NO_CLEAR)
        if (kind == ReminderKind.Alarm) {
            notification.flags = notification.flags.or(Notification.FLAG_INSISTENT)
        }

        // Posted with tag triggerTimeId and a fixed id of -1; the pair is the key for later
        // updates or cancellation.
        mNotificationManager.notify(notificationId, -1, notification)


        //save the notification
        try {
            // alarmVersion is non-null here, since a null version threw earlier; a save failure
            // leaves the posted notification in place.
            val notificationStore = app.notificationStore
            val data = NotificationData(triggerTimeId, medicationId, profileId, alarmVersion, time)
            notificationStore.databaseHelper.use(NotificationUpsert(notificationStore, data))
        } catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.notification_save_error, e)
        }

        trace()
    }

    fun createPendingIntent(
            context: Context,
            action: String,
            medicationId: String,
            profileId: String,
            triggerTimeId: String,
            notificationType: ReminderKind
    ): PendingIntent {
        // Every action carries the same extras; the kind is stored by its int code.
        val bundle = Bundle()
        bundle.putString("medicationId", medicationId)
        bundle.putString("profileId", profileId)
        bundle.putString("triggerTimeId", triggerTimeId)
        bundle.putInt("notificationType", notificationType.code)

        val intent = Intent(context,
                NotificationBroadcastReceiver::class.java)
        intent.action = action
        intent.putExtras(bundle)

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action, so buttons
        // on an older copy of this trigger time's notification stop working.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT)
    }

    @Suppress("SameParameterValue")
    fun  deleteChannel(manager: NotificationManager, channelId: String) {
        try {
            // Channels exist only from API 26; errors while deleting are logged and reported but
            // not rethrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.deleteNotificationChannel(channelId)
            }
        } catch (e: Exception) {
            LoggerSingleton.error("safeExecute Error: ", e)
            AnalyticsService.logError(ErrorEvent.generic_error, e)
        }

        trace()
    }

    fun createAndroidOChannels(manager: NotificationManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val context = app.applicationContext
        val name = context.getString(R.string.notification_channel_name)
        // Both channels use high importance, private lock-screen content, badges, vibration, green
        // lights and DND bypass; once a channel exists, creating it again does not change its
        // sound or importance settings.
        val channel = NotificationChannel("com.solnevio.takeyourpills.notify", name, NotificationManager.IMPORTANCE_HIGH)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.setShowBadge(true)
        channel.enableVibration(true)
        channel.enableLights(true)
        channel.lightColor = Color.GREEN
        channel.setBypassDnd(true)
        manager.createNotificationChannel(channel)

        val name2 = context.getString(R.string.alarm_channel_name)
        val channel2 = NotificationChannel("com.solnevio.takeyourpills.alarm", name2, NotificationManager.IMPORTANCE_HIGH)
        channel2.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel2.setShowBadge(true)
        channel2.enableVibration(true)
        channel2.enableLights(true)
        channel2.lightColor = Color.GREEN
        channel2.setBypassDnd(true)
        // Only the alarm channel sets a sound: the default alarm ringtone, played with alarm
        // usage.
        val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        channel2.setSound(soundUri, audioAttributes)
        manager.createNotificationChannel(channel2)

        AnalyticsService.logEvent(EventName.create_notification_channel)
    }

    fun deleteLegacyChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val manager = app.applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // These are the same ids that createAndroidOChannels creates, so after this call they stay
        // deleted until the next createNotification recreates them.
        deleteChannel(manager, "com.solnevio.takeyourpills.notify")
        deleteChannel(manager, "com.solnevio.takeyourpills.alarm")
        deleteChannel(manager, "com.solnevio.takeyourpills.lowpriority")

        AnalyticsService.logEvent(EventName.delete_notification_channel)
    }

    private val app: App get() = App.instance
}
