/*
 * Builds and handles the overflow popup for one medication reminder row. Each click builds a fresh
 * PopupMenu whose items use their string resource ids as item ids, and the selection handler
 * switches on that id: take the dose now, open a log-previous dialog, or show the history screen
 * in MainActivity. Any exception thrown by those actions is caught, logged to the logger and to
 * analytics, and shown as a generic error dialog when an activity can be resolved.
 */
package app.listeners

import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.history.LogPreviousDialog
import app.medication.data.MedicationTakenAction
import app.ratedialog.DismissClickListener
import app.ratedialog.LoggerSingleton
import app.ratedialog.WeekDays
import app.reminder.Medication
import app.util.AppUtils
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.fragments.MedHistoryFragment
import com.solnevio.TakeYourPills.views.MedicationReminderView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

/**
 * reminderView supplies the date, the resources and the hosting activity, while parentView is used
 * to find the owning fragment and receives the date and time picked in the log-previous dialog.
 */
class ReminderMoreMenuListener(
    private val reminderView: MedicationReminderView,
    private val parentView: MedicationReminderView,
    private val medication: Medication
): View.OnClickListener {

    override fun onClick(view: View) {

        // The popup is anchored to the tapped view and built with the activity resolved from
        // reminderView as its context.
        val popup = PopupMenu(MedicationReminderView.getActivityFrom(reminderView), view).apply{

            // "Take now" is offered only when the reminder's currentDate is today.
            if (WeekDays.instance.isToday(reminderView.currentDate))
                // Using the string resource id as the item id lets the handler below match on
                // R.string constants directly.
                menu.add(0,
                    R.string.reminder_popup_take_now,
                    0,
                    reminderView.resources.getString(R.string.reminder_popup_take_now)
                )

            menu.add(0,
                R.string.reminder_popup_log_previous,
                0,
                reminderView.resources.getString(R.string.reminder_popup_log_previous)
            )

            menu.add(0,
                R.string.action_history,
                0,
                reminderView.resources.getString(R.string.action_history)
            )
        }

        popup.setOnMenuItemClickListener{ item ->

            val logger = LoggerSingleton.instance
            // The activity is resolved before the try block so the catch block can still use it
            // for the error dialog.
            val activity = MedicationReminderView.getActivityFrom(reminderView)
            val errorEvent = ErrorEvent.generic_error
            try {
                when (item.itemId){

                    // This item exists only when the reminder's date is today, so the branch runs
                    // only for today's reminders.
                    R.string.reminder_popup_take_now -> medication.confirmTakeNow(
                        MedicationReminderView.getActivityFrom(reminderView),
                        null
                    )

                    R.string.reminder_popup_log_previous -> {
                        // findFragment throws if parentView is not inside a fragment, and the
                        // catch block below reports that error; showing the dialog through this
                        // fragment's childFragmentManager ties it to that fragment's lifecycle.
                        val fragment = parentView.findFragment<Fragment>()
                        // The dialog starts at the reminder's day combined with the current time
                        // of day, so a reminder from a past day opens on that day at the current
                        // hour and minute.
                        LogPreviousDialog.factory.newInstance(
                            MedicationTakenAction(medication, null, null, false, 0),
                            LocalDateTime.of(reminderView.currentDate, LocalTime.now()),
                            false
                        ).apply{ setOnDateTimeSetListener(parentView) }
                        .show(
                            fragment.childFragmentManager,
                            "FRAGMENT_LOG_PREVIOUS_TAG"
                        )
                    }

                    // The cast fails if the hosting activity is not a MainActivity, and the
                    // resulting exception is caught below like any other.
                    R.string.action_history ->
                        (MedicationReminderView.getActivityFrom(reminderView) as MainActivity)
                            .showHistoryFragment(
                            MedHistoryFragment.newInstance(
                                medication.uid,
                                medication.title
                            ),
                            toReminderPage = true
                        )
                }
            } catch (e: Exception) {
                AppUtils.logError(logger, "safeExecute Error: ", e)
                AnalyticsService.logError(errorEvent, e)
                // With no resolvable activity the error is only logged and no dialog is shown.
                if (activity != null) {
                    val builder = MaterialAlertDialogBuilder(activity)
                    builder.setTitle(R.string.error_title)
                    builder.setMessage(R.string.error_generic_message)
                    builder.setPositiveButton(R.string.error_button_text, DismissClickListener.INSTANCE)
                    builder.show()
                }
            }
            // Returning true marks the item as handled even when its action failed.
            true
        }

        popup.show()
    }
}
