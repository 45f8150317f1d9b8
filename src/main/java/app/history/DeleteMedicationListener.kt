/*
 * Handles the confirm button of the delete dialog for the medication being edited. It first
 * cancels the shown notification and removes the stored notification record for each trigger time.
 * Then it cancels the medication's alarm, deletes the medication, logs the event and returns to
 * the previous screen. Each stage has its own try block, so a failure in one is logged and the
 * later stages still run. Only a failed delete shows an error dialog.
 */
package app.history

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import app.errors.AlarmScheduler
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.errors.EventName
import app.errors.ParamName
import app.ratedialog.DismissClickListener
import app.ratedialog.LoggerSingleton
import app.util.DeleteNotificationByTriggerTime
import org.jetbrains.anko.error
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

private val EditMedicationFragment.viewModel get() = viewModel3

class DeleteMedicationListener(private val fragment: EditMedicationFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Cancel the notifications of every trigger time
        try {
            fragment.viewModel.medication.schedule?.let { schedule ->
                schedule.triggerTimes?.forEach {
                    val triggerTimeId = it.id

                    val notificationManager =
                        App.instance.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The trigger time id is used as the notification tag, paired with
                    // Notification.DEFAULT_ALL as the id.
                    notificationManager.cancel(triggerTimeId, Notification.DEFAULT_ALL)

                    // A failure here is logged, and the loop moves on to the next trigger time.
                    try {
                        val notificationStore = App.instance.notificationStore
                        notificationStore.databaseHelper.use(
                            DeleteNotificationByTriggerTime(
                                notificationStore,
                                triggerTimeId
                            )
                        )
                    } catch (ex: Exception) {
                        AnalyticsService.logError(ErrorEvent.notification_remove_error, ex)
                    }
                }
            }
        } catch (ex: Exception) {
            LoggerSingleton.error("safeExecute Error: ", ex)
            AnalyticsService.logError(ErrorEvent.generic_error, ex)
        }

        // The alarm is cancelled only for medications that have a schedule.
        if (fragment.viewModel.medication.schedule != null) {
            try {
                AlarmScheduler.cancelAlarm(fragment.viewModel.medication)
            } catch (ex: Exception) {
                LoggerSingleton.error("safeExecute Error: ", ex)
                AnalyticsService.logError(ErrorEvent.generic_error, ex)
            }
        }

        // Read before the delete so the error dialog below still has a context; it is null once
        // the fragment is detached, and then no dialog is shown.
        val activity = fragment.activity
        try {
            App.instance.medicationsStore.deleteMedication(fragment.viewModel.medication)

            // FIREBASE Entry
            AnalyticsService.logEventString(
                EventName.delete_medication,
                ParamName.item_name,
                fragment.viewModel.medication.title
            )

            // Return to the previous screen
            fragment.requireActivity().supportFragmentManager.popBackStack()
        } catch (ex: Exception) {
            // Navigation is inside the try, so after a failed delete the screen stays open and
            // this dialog is shown instead.
            LoggerSingleton.error("safeExecute Error: ", ex)
            AnalyticsService.logError(ErrorEvent.generic_error, ex)

            if (activity != null) {
                val builder = MaterialAlertDialogBuilder(activity)
                builder.setTitle(R.string.error_title)
                builder.setMessage(R.string.error_generic_message)
                builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE)
                builder.show()
            }
        }
    }
}
