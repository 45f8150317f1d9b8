/*
 * Medication holds one reminder's settings and dose history, and carries out the user's actions on
 * them. Taking a dose goes through takeWithConfirm or confirmTakeNow, which ask nextDueAfter
 * whether the next dose is still ahead and, if so, show a confirm dialog before recordTaken or
 * takeNow run. Those two write history to the medications store, post a HISTORY_CHANGED_EVENT on
 * the event bus, cancel the reminder's notification and show a toast. After history or schedule
 * changes the schedule's cachedTriggers is set to null. Errors are logged, sent to analytics and,
 * in most actions, shown in a generic error dialog.
 */
package app.reminder

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import app.errors.AlarmScheduler
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.errors.EventName
import app.errors.ParamName
import app.medication.data.HistoryAction
import app.medication.data.MedicationHistoryChange
import app.ratedialog.DismissClickListener
import app.ratedialog.DoseScheduler
import app.ratedialog.EventBus
import app.ratedialog.LoggerSingleton
import app.ratedialog.WeekDays
import app.util.DeleteNotificationByTriggerTime
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import java.util.UUID
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

class Medication @JvmOverloads constructor(
	@JvmField var localId: Long,
	@JvmField var profileGuid: String,
	@JvmField var title: String,
	@JvmField var description: String = "",
	@JvmField var dosageCount: Int = 0,
	@JvmField var intervalHours: Int = 0,
	@JvmField var icon: String = "ic_shape_tablet",
	@JvmField var history: MutableList<HistoryItem> = mutableListOf(),
	@JvmField var schedule: Reminder? = null,
	@JvmField var startDate: LocalDateTime? = null,
	@JvmField var endDate: LocalDateTime? = null,
	@JvmField var lastReminded: LocalDateTime? = null,
	@JvmField val uid: String = UUID.randomUUID().toString()
): AnkoLogger {
	/**
	 * Not a constructor parameter, so copy leaves it null and equals and hashCode ignore it.
	 */
	@JvmField var rowId: Long? = null

	/**
	 * Read from App.instance on every access rather than stored in the object.
	 */
	val app: App
		get() = App.instance

	// history and schedule are copied so the copy can be changed independently
	@JvmOverloads fun copy(localId: Long = this.localId, profileGuid: String = this.profileGuid, title: String = this.title, description: String = this.description, dosageCount: Int = this.dosageCount, intervalHours: Int = this.intervalHours, icon: String = this.icon, history: MutableList<HistoryItem> = this.history.toMutableList(), schedule: Reminder? = this.schedule?.copy(), startDate: LocalDateTime? = this.startDate, endDate: LocalDateTime? = this.endDate, lastReminded: LocalDateTime? = this.lastReminded, uid: String = this.uid
	) = Medication(localId, profileGuid, title, description, dosageCount, intervalHours, icon, history, schedule, startDate, endDate, lastReminded, uid)

	/**
	 * Returns an empty string when there is no schedule or when the frequency is EveryXHours. More
	 * than four trigger times give one summary with the count and the first and last time; four or
	 * fewer are each formatted and joined with " | ".
	 */
	fun describeSchedule() = schedule?.let {
		val context = App.instance.applicationContext
		when(it.frequency) {
			IntervalType.EveryXHours ->
				""

			else ->
				if (it.triggerTimes.size > 4)
					context.getString(R.string.reminder_details_xTimesBetween, it.triggerTimes.size, WeekDays.formatDateTimeShort(it.triggerTimes.first().dateTime), WeekDays.formatDateTimeShort(it.triggerTimes.last().dateTime))
				else
					it.triggerTimes.joinToString(" | ", transform = { trigger -> WeekDays.formatDateTimeShort(trigger.dateTime) })
		}
	} ?: ""

	/**
	 * With confirm false the dose is recorded straight away. Otherwise the wait is measured from
	 * the history item's own time, not from now.
	 */
	fun takeWithConfirm(activity: Activity, history: HistoryItem, confirm: Boolean) {
		if(confirm) {
			try {
				val nextDueAfter = this.nextDueAfter(history.dateTime)
				// A positive duration means the next dose is not due yet, so the user must
				// confirm; null, zero or a negative duration records at once.
				if(nextDueAfter != null && nextDueAfter.seconds > 0) {
					MaterialAlertDialogBuilder(activity).run{
						setTitle(R.string.dialog_recentlyTaken_title)
						setMessage(R.string.dialog_recentlyTaken_content)
						// The click runs after this method has returned, outside the outer try, so
						// it needs its own catch.
						setPositiveButton(R.string.dialog_recentlyTaken_button_continue) { _, _ ->
							try {
								recordTaken(activity, history)
							} catch(e: Exception) {
								LoggerSingleton.error("safeExecute Error: ", e)
								AnalyticsService.logError(ErrorEvent.generic_error, e)
								MaterialAlertDialogBuilder(activity).run {
									setTitle(R.string.error_title)
									setMessage(R.string.error_generic_message)
									setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
									show()
								}
							}
						}
						// The listener does nothing, so cancel only closes the dialog and nothing
						// is recorded.
						setNegativeButton(R.string.dialog_recentlyTaken_button_cancel, DoNothingClickListener)
						show()
					}
				} else {
					recordTaken(activity, history)
				}
			} catch(e: Exception) {
				LoggerSingleton.error("safeExecute Error: ", e)
				AnalyticsService.logError(ErrorEvent.generic_error, e)
				MaterialAlertDialogBuilder(activity).run {
					setTitle(R.string.error_title)
					setMessage(R.string.error_generic_message)
					setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
					show()
				}
			}
		} else {
			recordTaken(activity, history)
		}
	}

	/**
	 * Unlike takeNow, it catches its own errors and shows the error dialog, so callers get no
	 * exception.
	 */
	fun recordTaken(activity: Activity, history: HistoryItem) {
		try {
			app.medicationsStore.addHistory(this, history)
			postChange(HistoryAction.LogPrevious)

			var fromReminder = 0L
			// A non-null triggerTimeGuid marks the dose as coming from a reminder. The
			// notification with that tag and id -1 is cancelled and its stored record deleted.
			val nextNotificationTime = history.triggerTimeGuid?.let {
				fromReminder = 1L

				(App.instance.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(it, -1)
				try {
					val notificationDao = App.instance.notificationStore
					// The stored-notification delete runs through the store's database helper. A
					// failure is logged apart and does not stop the toast or the analytics
					// event.
					notificationDao.databaseHelper.use(DeleteNotificationByTriggerTime(notificationDao, it))
				} catch(e: Exception) {
					AnalyticsService.logError(ErrorEvent.notification_remove_error, e)
				}

				// The result is null when no trigger has this id or its time of day has already
				// passed. The also block runs either way, so the cache is cleared whenever a guid
				// was given.
				schedule?.triggerTimes?.firstOrNull { t -> t.id == it }?.takeIf{ nt -> nt.localTime > LocalTime.now() }?.dateTime
					.also{ clearNextDue() }  // update anything cached
			}

			val beforeToday = WeekDays.instance.isToday(history.dateTime.toLocalDate())
			// When history.dateTime is not today, the next reminder time is never shown,
			// even if known.
			val ts = if(nextNotificationTime != null && beforeToday)
				activity.getString(R.string.notification_medication_taken_at2, title, WeekDays.formatDateTimeShort(history.dateTime), WeekDays.formatDateTimeShort(nextNotificationTime))
			else if(beforeToday)
				activity.getString(R.string.notification_medication_taken_at, title, WeekDays.formatDateTimeShort(history.dateTime))
			else
				activity.getString(R.string.notification_medication_taken_on_at, title, DateTimeFormatter.ofPattern("EEE, d MMM yyyy").format(history.dateTime), WeekDays.formatDateTimeShort(history.dateTime))
			Toast.makeText(activity, ts, Toast.LENGTH_SHORT).show()
			// The analytics value is 1 when the dose came through a reminder guid, else 0.
			AnalyticsService.logEventLong(EventName.log_previous, ParamName.item_from_reminder, fromReminder)
		} catch(e: Exception) {
			LoggerSingleton.error("safeExecute Error: ", e)
			AnalyticsService.logError(ErrorEvent.generic_error, e)
			MaterialAlertDialogBuilder(activity).run {
				setTitle(R.string.error_title)
				setMessage(R.string.error_generic_message)
				setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
				show()
			}
		}
	}

	/**
	 * Does nothing when there is no schedule.
	 */
	fun clearNextDue() {
		schedule?.cachedTriggers = null
	}

	/**
	 * Works like takeWithConfirm with confirmation on, but measures the wait from the current time
	 * and records through takeNow.
	 */
	fun confirmTakeNow(activity: Activity, triggerTimeGuid: String?) {
		try {
			val nextDueAfter = this.nextDueAfter()
			if(nextDueAfter != null && nextDueAfter.seconds > 0) {
				MaterialAlertDialogBuilder(activity).run{
					setTitle(R.string.dialog_recentlyTaken_title)
					setMessage(R.string.dialog_recentlyTaken_content)
					setPositiveButton(R.string.dialog_recentlyTaken_button_continue) { _, _ ->
						try {
							takeNow(activity, this@Medication, triggerTimeGuid)
						} catch(e: Exception) {
							LoggerSingleton.error("safeExecute Error: ", e)
							AnalyticsService.logError(ErrorEvent.generic_error, e)
							MaterialAlertDialogBuilder(activity).run {
								setTitle(R.string.error_title)
								setMessage(R.string.error_generic_message)
								setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
								show()
							}
						}
					}
					setNegativeButton(R.string.dialog_recentlyTaken_button_cancel, DoNothingDismissListener)
					show()
				}
			} else {
				takeNow(activity, this@Medication, triggerTimeGuid)
			}
		} catch(e: Exception) {
			LoggerSingleton.error("safeExecute Error: ", e)
			AnalyticsService.logError(ErrorEvent.generic_error, e)
			MaterialAlertDialogBuilder(activity).run {
				setTitle(R.string.error_title)
				setMessage(R.string.error_generic_message)
				setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
				show()
			}
		}
	}

	/**
	 * History is added to the medication argument, but postChange and clearNextDue act on this
	 * instance; the calls here pass this. There is no catch, so errors reach the caller, which is
	 * confirmTakeNow here.
	 */
	fun takeNow(activity: Activity, medication: Medication, triggerTimeGuid: String?) {
		val ts = LocalDateTime.now()
		app.medicationsStore.addHistory(medication, HistoryItem(ts, triggerTimeGuid))
		postChange(HistoryAction.TakeNow)

		var fromReminder = 0L
		val nextNotificationTime = triggerTimeGuid?.let {
			fromReminder = 1L

			(App.instance.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(it, -1)
			try {
				val notificationDao = App.instance.notificationStore
				notificationDao.databaseHelper.use(DeleteNotificationByTriggerTime(notificationDao, it))
			} catch(e: Exception) {
				AnalyticsService.logError(ErrorEvent.notification_remove_error, e)
			}

			medication.schedule?.triggerTimes?.firstOrNull { t -> t.id == it }?.takeIf{ nt -> nt.localTime > LocalTime.now() }?.dateTime
				.also{ clearNextDue() }  // update anything cached
		}
		// With a later trigger found, the toast names the next reminder time; otherwise it only
		// names the medication.
		val ts2 = nextNotificationTime?.let { activity.getString(R.string.notification_medication_taken2, medication.title, WeekDays.formatDateTimeShort(nextNotificationTime)) }
			?: activity.getString(R.string.notification_medication_taken, medication.title)
		Toast.makeText(activity, ts2, Toast.LENGTH_SHORT).show()
		AnalyticsService.logEventLong(EventName.take_now, ParamName.item_from_reminder, fromReminder)
	}

	/**
	 * Returns null when the planner gives no next time, when the planned dose is outside its
	 * window, or when dosageCount and intervalHours are both zero. Otherwise it returns the
	 * larger of the interval-based and dosage-based durations.
	 */
	fun nextDueAfter(afterTime: LocalDateTime = LocalDateTime.now()): Duration? {
		// Only history is passed to the planner; its other arguments are fixed.
		val planNextDose = DoseScheduler.planNextDose(DoseScheduler.INSTANCE, history, null, 2)
		return planNextDose.nextDateTime?.let { if(!planNextDose.withinWindow) null else { val nextDueGen = it
			if(dosageCount != 0 || intervalHours != 0) {
				// The reference point is the later of afterTime and the planned time. With a
				// planned 10:00 and afterTime 12:00 it is 12:00; with afterTime 9:00 it is 10:00.
				val withDosaseStart = if (afterTime > nextDueGen) afterTime else nextDueGen

				val interval = Duration.ofDays(1)

				val afterDur = withDosaseStart.minusDays(1L)

				// Counts history entries from one day before the reference point. With dosageCount
				// 2, a reference of 12:00 and entries at 20:00 the day before and 08:00 today,
				// entry [1] is 08:00 (list order), giving 24h minus 4h = 20h. Fewer entries than
				// dosageCount gives null.
				val nextDosageBased = if(dosageCount > 0) {
					val followingHistory = history.filter { h -> h.dateTime >= afterDur }
					val lastHistory = followingHistory.size
					if(lastHistory < dosageCount) null else interval.minus(Duration.between(followingHistory[dosageCount-1].dateTime, withDosaseStart))
				} else null

				// intervalHours 8, planned 10:00 and reference 12:00 give 8h minus 2h = 6h.
				// intervalHours 0 gives zero or less.
				val nextIntervalBased = Duration.ofHours(intervalHours.toLong())
					.minus(Duration.between(nextDueGen, withDosaseStart))

				// Picks the dosage-based value only when it is larger, so the worked 20h beats 6h.
				if(nextDosageBased == null || nextDosageBased <= nextIntervalBased) {
					nextIntervalBased
				} else nextDosageBased
			} else {
				null
			}
		} }
	}

	/**
	 * The cache is cleared only after the store removal and the event post succeed.
	 */
	fun deleteHistoryEntry(activity: Activity, history: HistoryItem) {
		try {
			app.medicationsStore.removeHistory(this, history)
			AnalyticsService.logEvent(EventName.reminder_history_delete)
			postChange(HistoryAction.Delete)
			clearNextDue()
		} catch(e: Exception) {
			LoggerSingleton.error("safeExecute Error: ", e)
			AnalyticsService.logError(ErrorEvent.generic_error, e)
			MaterialAlertDialogBuilder(activity).run {
				setTitle(R.string.error_title)
				setMessage(R.string.error_generic_message)
				setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
				show()
			}
		}
	}

	/**
	 * The alarm is cancelled before the store deletes the reminder. With showError false a failure
	 * is only logged and reported to analytics.
	 */
	fun delete(context: Context, showError: Boolean) {
		try {
			AlarmScheduler.cancelAlarm(this)
			App.instance.medicationsStore.deleteReminder(this)
			AnalyticsService.logEvent(EventName.delete_reminder)
			clearNextDue()
		} catch(e: Exception) {
			LoggerSingleton.error("safeExecute Error: ", e)
			AnalyticsService.logError(ErrorEvent.generic_error, e)
			if(showError) {
				MaterialAlertDialogBuilder(context).run {
					setTitle(R.string.error_title)
					setMessage(R.string.error_generic_message)
					setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
					show()
				}
			}
		}
	}

	/**
	 * startDate, endDate, lastReminded and rowId are not compared, so medications differing only
	 * in those are equal.
	 */
	override fun equals(other: Any?): Boolean {
		if(this === other) return true
		if(other !is Medication) return false
		if(localId != other.localId || profileGuid != other.profileGuid || title != other.title || description != other.description || dosageCount != other.dosageCount || intervalHours != other.intervalHours || icon != other.icon || history != other.history || schedule != other.schedule || uid != other.uid) return false
		return true
	}

	/** From the fields that equals compares, so equal medications hash alike. */
	override fun hashCode() = listOf(localId, profileGuid, title, description, dosageCount, intervalHours, icon, history, schedule, uid).hashCode()

	/**
	 * The event carries this medication and the action, keyed by the HISTORY_CHANGED_EVENT name.
	 */
	fun postChange(changedEvent: HistoryAction) {
		EventBus.instance.emit("HISTORY_CHANGED_EVENT", MedicationHistoryChange(this, changedEvent))
	}

	/**
	 * Empty handler; the cancel button closes the dialog through the dialog's own button handling.
	 */
	object DoNothingClickListener: DialogInterface.OnClickListener {
		override fun onClick(di: DialogInterface?, i: Int) {}
	}

	/**
	 * Same empty behaviour as DoNothingClickListener; confirmTakeNow uses it for its cancel
	 * button.
	 */
	object DoNothingDismissListener: DialogInterface.OnClickListener {
		override fun onClick(di: DialogInterface?, i: Int) {}
	}
}
