package com.solnevio.TakeYourPills.services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import app.errors.AlarmScheduler
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.errors.EventName
import app.errors.ParamName
import app.medication.data.HistoryAction
import app.ratedialog.LoggerSingleton
import app.reminder.HistoryItem
import app.reminder.Medication
import app.reminder.NotificationData
import app.reminder.Profile
import app.util.DeleteNotificationByTriggerTime
import app.util.QueryNotificationByTriggerTime
import app.util.AppUtils

import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R

import org.jetbrains.anko.AnkoLogger
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

import kotlin.jvm.internal.Ref

/**
 * Handles the click, snooze, take and dismiss actions of a reminder notification; the action
 * string is matched by substring.
 */
class NotificationBroadcastReceiver : BroadcastReceiver(), AnkoLogger {

    override fun onReceive(context: Context, intent: Intent) {
        // Get medication, profile Id and trigger time Id from intent.
        if (intent.extras == null) {
            val tag = AppUtils.loggerTag(this)
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, "onReceive - Error. Extras is null")
            }
            return
        }
        val medicationId = intent.extras?.getString("medicationId")
        val profileId = intent.extras?.getString("profileId")
        val triggerTimeId = intent.extras?.getString("triggerTimeId")
        val action = intent.action

        // All four values are required; if any is missing the receiver logs and returns without
        // cancelling the notification or touching the store.
        if (medicationId == null || profileId == null || triggerTimeId == null || action == null) {
            val tag = AppUtils.loggerTag(this)
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, "onReceive - Error. Missing parameters medicationId: $medicationId, profileId: $profileId, triggerTimeId: $triggerTimeId, action: $action")
            }
            return
        }

        System.currentTimeMillis()
        // Any exception from handleAction lands here, including an unknown action or a missing
        // profile or medication: an error toast is shown and MainActivity is opened without
        // medication extras.
        try {
            handleAction(context, medicationId, profileId, triggerTimeId, action)
        } catch (ex: Exception) {
            AppUtils.logError(this, "onReceive - Error. Restarting app... : ", ex)
            Toast.makeText(context, context.getString(R.string.error_generic_message), Toast.LENGTH_SHORT).show()
            AnalyticsService.logError(ErrorEvent.notification_clicked_error, ex)
            startMainActivity(context, null)
        }
        System.currentTimeMillis()
    }

    @Throws(Exception::class)
    fun handleAction(
        context: Context,
        medicationId: String,
        profileId: String,
        triggerTimeId: String,
        action: String
    ) {
        // Get notification fire time. All notifications from the same instance have the same notification time.
        var notificationTime: LocalDateTime? = null
        // A failed lookup is only logged, so notificationTime stays null and the steps below run
        // with no notification date.
        try {
            val notificationStore = App.instance.notificationStore
            val outValue = Ref.ObjectRef<NotificationData?>()
            // The result comes back through outValue; element stays null when no stored
            // notification matches triggerTimeId.
            notificationStore.databaseHelper.use(QueryNotificationByTriggerTime(notificationStore, triggerTimeId, outValue))
            notificationTime = outValue.element?.time
        } catch (ex: Exception) {
            AnalyticsService.logError(ErrorEvent.notification_retrieve_error, ex)
        }
        val notificationDate = notificationTime?.toLocalDate()

        // Try to cancel this notification from the notification shade
        val notificationManager = App.instance.applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancel matches only a notification posted with this tag and id -1.
        notificationManager.cancel(triggerTimeId, -1)

        // Remove notification entry from notification store.
        try {
            val notificationStore = App.instance.notificationStore
            notificationStore.databaseHelper.use(DeleteNotificationByTriggerTime(notificationStore, triggerTimeId))
        } catch (ex: Exception) {
            AnalyticsService.logError(ErrorEvent.notification_remove_error, ex)
        }

        // An action that matches none of the names throws, which onReceive turns into the generic
        // error path.
        if (action.contains("NotificationClicked")) {
            // The notification itself was clicked: switch to its profile and open the medication.
            setActiveProfile(profileId)

            AnalyticsService.logEventString(EventName.notification_clicked, ParamName.item_id, "click")
            startMainActivity(context, notificationDate, medicationId, true)
        } else if (action.contains("NotificationSnooze")) {
            // The snooze button was clicked. The duration comes from the user settings,
            // falling back to the default resource value.
            AnalyticsService.logEventString(EventName.notification_clicked, ParamName.item_id, "snooze")
            // With activeMedications = false the medication is loaded without switching the active
            // profile, unlike click and take.
            val medication = findMedication(medicationId, notificationDate, activeMedications = false)
            val userPreferencesStore = App.instance.userPreferencesStore
            var snoozeDuration = context.resources.getInteger(R.integer.default_snooze_duration).toLong()
            // A non-blank stored value replaces the resource default. A non-numeric value makes
            // toLong throw outside the try below, so the error path in onReceive runs instead of
            // the snooze.
            if (!userPreferencesStore.getItems()["SnoozeDuration"].isNullOrBlank()) {
                val str: String? = userPreferencesStore.getItems()["SnoozeDuration"]
                if (str != null) {
                    snoozeDuration = str.toLong()
                }
            }

            // Snooze the reminder of this trigger time
            try {
                // A failure here is logged, then goes to onReceive's error path, not to the snoozed toast.
                val profile = medication.app.profileStore.findProfile(medication.profileGuid)
                    ?: throw Exception("snoozeAsync profile not found: ${medication.profileGuid}")
                val snoozeTime = LocalDateTime.now().plusMinutes(snoozeDuration)
                medication.app.medicationsStore.updateSnoozeTime(medication, snoozeTime)
                // The alarm is scheduled only if the reminder still has a trigger time with this
                // guid; otherwise the snooze is saved but nothing is scheduled.
                val triggerTime = medication.schedule?.triggerTimes?.find { it.id == triggerTimeId }
                if (triggerTime != null) {
                    AlarmScheduler.snoozeAlarm(profile, medication, snoozeTime, triggerTime)
                    medication.clearNextDue()
                }
            } catch (ex: Exception) {
                AppUtils.logError(LoggerSingleton.instance, "safeExecute Error: ", ex)
                AnalyticsService.logError(ErrorEvent.generic_error, ex)
                throw ex
            }

            val message = context.getString(R.string.notification_snoozed_message1, snoozeDuration)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } else if (action.contains("NotificationTake")) {
            // The "Take" button was clicked: record the dose and show a toast.
            setActiveProfile(profileId)
            // The profile is switched first because findByGuid searches the active medications.
            val medication = findMedication(medicationId, notificationDate, activeMedications = true)
            App.instance.medicationsStore.addHistory(
                medication,
                HistoryItem(notificationTime ?: LocalDateTime.now(), triggerTimeId)
            )
            AnalyticsService.logEventString(EventName.notification_clicked, ParamName.item_id, "take")
            medication.postChange(HistoryAction.TakeFromNotification)
            medication.clearNextDue()
            val displayMessage = context.getString(R.string.notification_medication_taken, medication.title)
            Toast.makeText(context, displayMessage, Toast.LENGTH_SHORT).show()
            startMainActivity(context, notificationDate, medicationId, false, true)
        } else if (action.contains("NotificationDismiss")) {
            // Nothing to do, since the notification has been deleted at the start of this function
            AnalyticsService.logEventString(EventName.notification_clicked, ParamName.item_id, "dismiss")
        } else {
            throw Exception("onReceive - Error. Action not found '$action'.")
        }
    }

    /**
     * Throws if no profile has this id. The stores are reloaded only when the active profile
     * actually changes.
     */
    @Throws(Exception::class)
    fun setActiveProfile(profileId: String): Profile {
        // Make the given profile the active one.
        val profilesStore = App.instance.profileStore

        val profiles = profilesStore.getItems()
        val profile = profiles.find { it.id == profileId }
            ?: throw Exception("SetActiveProfile - Profile does not exist. ProfileId: $profileId")

        if (profile.active) {
            AppUtils.loggerTag(this)
        } else {
            profilesStore.setActive(profile)
            // Reloading both stores after setActive keeps the cached profiles and medications in
            // step with the new active profile.
            profilesStore.getItems(true)
            App.instance.medicationsStore.getItems(true)
        }
        return profile
    }

    /**
     * Find medication specified by [medicationId] at a date specified by [notificationDate]
     */
    @Throws(Exception::class)
    fun findMedication(medicationId: String, notificationDate: LocalDate?, activeMedications: Boolean): Medication {
        val medicationsStore = App.instance.medicationsStore
        var medication = (if (activeMedications) {
            medicationsStore.findByGuid(medicationId)
        } else {
            medicationsStore.loadMedication(medicationId)
        }) ?: throw Exception("onReceive - Error. Medication not found $medicationId, fromActiveProfile: $activeMedications")
        // Date-specific data is loaded only for a known date other than LocalDate.now(), and it goes into
        // medication.copy() rather than into the instance the store returned.
        if (notificationDate != null && notificationDate != LocalDate.now()) {
            // Need to get the medication for that date
            medication = medication.copy()
            medicationsStore.loadMedicationForDate(medication, notificationDate)
        }
        return medication
    }

    /**
     * Start [MainActivity].
     * Called when the user interacts with the notification.
     * Passes the medication extras when a medicationId is given.
     */
    fun startMainActivity(
        context: Context,
        notificationDate: LocalDate?,
        medicationId: String? = null,
        showMedicationNotificationPage: Boolean = false,
        takeClicked: Boolean = false
    ) {
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is required when starting from a receiver context; together with CLEAR_TASK the
        // existing task is replaced by this MainActivity.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Medication extras are only set when a medication is given
        if (!medicationId.isNullOrEmpty()) {
            intent.putExtra("medicationId", medicationId)
            notificationDate?.let { intent.putExtra("notificationDate", it.toEpochDay()) }
            intent.putExtra("showMedicationNotificationPage", showMedicationNotificationPage)
        }
        // takeClicked is always sent, even when no medication is given.
        intent.putExtra("takeClicked", takeClicked)
        context.startActivity(intent)
    }

    override val loggerTag: String
        get() = AppUtils.loggerTag(this)
}
