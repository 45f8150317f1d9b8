/*
 * Schedules, snoozes and cancels medication reminder alarms through AlarmManager, each firing a
 * broadcast to AlarmReceiver. scheduleAlarm takes the reminder's next trigger time, turns it into
 * epoch millis with computeTriggerMillis, wraps the intent from createAlarmIntent in a
 * PendingIntent and sets it as an alarm clock. cancelAlarm rebuilds the same intent so the lookup
 * finds that PendingIntent. The v1 path uses actions made of the medication uid plus a counter and
 * no "AlarmVersion" extra; cancelAllV1Alarms walks every stored medication to cancel those. Every
 * call reaches system services through the application context of App.instance.
 */
package app.errors

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.reminder.IntervalType
import app.reminder.Medication
import app.reminder.Profile
import app.reminder.Reminder
import app.reminder.TriggerTime
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.services.AlarmReceiver
import android.util.Log
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.warn
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import kotlin.collections.listOf

/** Logs at verbose level; trace() marks that the calling line was reached. */
fun AnkoLogger.trace(message: () -> Any? = { "trace" }) {
    // The message lambda runs only when verbose logging is enabled for loggerTag, so costly
    // strings are built only then; a null result is logged as the text "null".
    if (Log.isLoggable(loggerTag, Log.VERBOSE)) Log.v(loggerTag, message()?.toString() ?: "null")
}

object AlarmScheduler : AnkoLogger {
    /**
     * Cancels the v2 alarm for a reminder
     */
    fun cancelAlarm(medication: Medication) {
        // A medication without a schedule has no alarm. Only the intent's action (the medication
        // uid) and its AlarmReceiver target decide which PendingIntent matches, because extras are
        // not compared, so the trigger time read here need not equal the one that was scheduled.
        val reminder = medication.schedule ?: return
        trace()

        val triggerTime = reminder.nextTriggerTime()

        val alarmIntent = createAlarmIntent(medication.profileGuid, medication, triggerTime)
        val pendingIntent = PendingIntent.getBroadcast(
                app.applicationContext, 0, alarmIntent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_CANCEL_CURRENT)

        // Null means no v2 alarm is registered for this medication; that case is only logged.
        if (pendingIntent != null) {
            val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)
            trace()
        } else {
            warn("CancelAlarm Medication:${medication.title}, Intent not found.")
        }
        trace()
    }

    /**
     * Cancels the v1 alarms of one medication, which are told apart by an action suffix instead of
     * the request code.
     */
    @Suppress("SpellCheckingInspection")
    fun cancelReminderAlarms(medication: Medication) {
        val reminder = medication.schedule ?: return
        trace()

        // EveryXHours reminders had a single v1 alarm, so only the first trigger time is used; for
        // that type an empty triggerTimes list throws here.
        val intervals = if (reminder.frequency == IntervalType.EveryXHours){
            listOf(reminder.triggerTimes[0])
        } else {
            reminder.triggerTimes
        }

        // The counter only feeds the action string; the PendingIntent request code stays 0. For
        // uid "m1" with three trigger times the actions are "m1_0", "m1_1" and "m1_2".
        var requestCode = 0 //TODO check that its the same one used on creation

        for (triggerTime in intervals) {
            val intent = Intent(app.applicationContext, AlarmReceiver::class.java)

            intent.putExtra("Medication.Id", medication.uid)
            if (triggerTime != null) {
                intent.putExtra("TriggerTime.Id", triggerTime.id)
            }
            //Action is required to differentiate between alarms
            intent.action = "${medication.uid}_$requestCode"

            val pendingIntent = PendingIntent.getBroadcast(
                    app.applicationContext, 0, intent,
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_CANCEL_CURRENT)

            if (pendingIntent != null) {
                val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
                trace()
            } else {
                warn("CancelAlarm Medication:${medication.title}, Intent not found.")
            }
            requestCode++
        }
        trace()
    }

    /**
     * Cancels all v1 alarms
     */
    fun cancelAllV1Alarms(context: Context) {
        // One error event tags both the missing-profile case and any per-medication failure.
        val errorEvent = ErrorEvent.cancel_v1_alarm_error
        trace()
        val profiles = app.profileStore.getItems()
        val medications = app.medicationsStore.getAllMedications()

        for (medication in medications) {
            try {
                medication.schedule ?: continue

                val profile = profiles.firstOrNull { it.id == medication.profileGuid }
                // A medication whose profile no longer exists is deleted, yet its alarms are still
                // cancelled below.
                if (profile == null) {
                    error { "CancelAllAlarmsV1 - Profile not found ${medication.profileGuid}. Deleting reminder..." }
                    AnalyticsService.logError(errorEvent, Exception("Profile not found"))
                    medication.delete(context, false)
                }

                cancelReminderAlarms(medication)
                trace()
            } catch (e: Exception) {
                error("CancelAllAlarmsV1 Alarm cancel error. Medication: ${medication.title} Error:", e)
                AnalyticsService.logError(errorEvent, e)
            }
        }
        trace()
    }

    fun registerAllAlarms() {
        trace()
        val startTime = System.currentTimeMillis()
        // The try wraps the whole loop, so the first exception stops registration of all remaining
        // medications; the elapsed time is logged either way.
        try {
            AnalyticsService.logEvent(EventName.register_all_alarms)
            for (medication in app.medicationsStore.getAllMedications()) {
                val reminder = medication.schedule
                if (reminder != null) {
                    scheduleAlarm(medication.profileGuid, medication, reminder)
                }
            }
        } catch (e: Exception) {
            AnalyticsService.logError(ErrorEvent.register_all_alarms_error, e)
        }
        val endTime = System.currentTimeMillis()
        trace { "Registered all alarms in ${endTime - startTime} ms" }
    }

    fun scheduleAlarm(profileId: String, medication: Medication, reminder: Reminder): LocalDateTime? {
        trace()
        // An inactive reminder schedules nothing and returns null.
        if (!reminder.isActive) {
            trace()
            return null
        }

        val nextTime = reminder.nextTriggerTime()
        val triggerTimeMillis = computeTriggerMillis(nextTime.dateTime)

        val alarmIntent = createAlarmIntent(profileId, medication, nextTime)

        // The action is the medication uid, so this reuses any PendingIntent already made for the
        // medication and replaces its extras; setAlarmClock with the same PendingIntent replaces
        // the earlier alarm, leaving at most one v2 alarm per medication.
        val pendingIntent = PendingIntent.getBroadcast(
                app.applicationContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The same PendingIntent serves as the show intent, so tapping the system's alarm clock
        // entry also sends the broadcast.
        val info = AlarmManager.AlarmClockInfo(triggerTimeMillis, pendingIntent)
        alarmManager.setAlarmClock(info, pendingIntent)

        trace {
            "Alarm scheduled for ${medication.title}.\n" +
                    "Time: ${nextTime.localTime}.\n" +
                    "Frequency: ${medication.schedule!!.frequency}\n" +
                    "Active: ${medication.schedule!!.isActive}.\n"
        }
        trace()
        return nextTime.dateTime
    }

    fun snoozeAlarm(profile: Profile,
                    medication: Medication,
                    localTime: LocalDateTime,
                    triggerTime: TriggerTime) {
        trace()
        // The millis are computed before the schedule check, so a medication without a schedule
        // still runs the conversion before returning.
        val triggerTimeMillis = computeTriggerMillis(localTime)
        if (medication.schedule == null) {
            error { "SnoozeAlarm Error: Reminder is null" }
            return
        }

        // Built with the same identity as a scheduled alarm, the snooze replaces whatever v2 alarm
        // is pending for this medication.
        val alarmIntent = createAlarmIntent(profile.id, medication, triggerTime)
        //Marks the alarm as snoozed
        alarmIntent.putExtra("Snoozed", true)

        val pendingIntent = PendingIntent.getBroadcast(app.applicationContext, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmManager = app.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        val info = AlarmManager.AlarmClockInfo(triggerTimeMillis, pendingIntent)
        alarmManager.setAlarmClock(info, pendingIntent)
        trace()
        trace()
    }

    fun computeTriggerMillis(triggerTime: LocalDateTime): Long {
        val now = LocalDateTime.now()
        // Shifts the trigger by the offset difference. With now at offset 3600 and a trigger after
        // a daylight-saving change at offset 7200, zoneDif is 3600 and 09:00 becomes 08:00 in
        // now's offset. If the offsets cannot be read, the unshifted time is used.
        val sourceTriggerTime = try {
            //Make sure now and triggerTime are at the same time zone
            val rules = ZoneOffset.systemDefault().rules
            val nowOffset = rules.getOffset(now).totalSeconds
            val reminderOffset = rules.getOffset(triggerTime).totalSeconds

            if (reminderOffset != nowOffset) {
                val zoneDif = (reminderOffset - nowOffset).toLong()
                triggerTime.minusSeconds(zoneDif)
            } else {
                triggerTime
            }
        } catch (e: Exception) {
            error("safeExecute Error: ", e)
            AnalyticsService.logError(ErrorEvent.set_reminder_time_zone_error, e)
            triggerTime
        }

        // The gap between the two local times is added to the current epoch millis: now 10:00 and
        // trigger 12:00 give currentTimeMillis plus 7,200,000. A trigger already past yields a
        // time before now.
        val timeDiff = Duration.between(now, sourceTriggerTime)
        return System.currentTimeMillis() + timeDiff.toMillis()
    }

    fun createAlarmIntent(
            profileId: String,
            medication: Medication,
            triggerTime: TriggerTime
    ): Intent {
        val intent = Intent(app.applicationContext, AlarmReceiver::class.java)
        //Used to differentiate between the 2 alarm versions
        intent.putExtra("AlarmVersion", "V2")
        intent.putExtra("Medication.Id", medication.uid)
        intent.putExtra("Profile.Id", profileId)
        intent.putExtra("TriggerTime.Id", triggerTime.id)
        // The action makes the intent unique per medication; cancelAlarm and scheduleAlarm rely on
        // this to find the same PendingIntent.
        intent.action = medication.uid

        return intent
    }

    /**
     * Read on every access, so App.instance must be set before any method here runs.
     */
    val app: App get() = App.instance
}
