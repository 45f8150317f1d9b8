/*
 * Shows a one-item popup anchored to the clicked view; picking the history entry asks the hosting
 * MainActivity to display a MedHistoryFragment built from the medication's uid and title. Any
 * exception thrown while handling that choice is written to the logger and analytics, then
 * reported to the user in a dismissible error dialog.
 */
package app.history

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import app.ratedialog.DismissClickListener
import app.ratedialog.LoggerSingleton
import app.reminder.Medication
import app.util.AppUtils
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.fragments.MedHistoryFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class HistoryMenuClickListener(private val medication: Medication) : View.OnClickListener {

    override fun onClick(view: View) {
        val context: Context = view.context
        val popup = PopupMenu(context, view)
        popup.menu.add(Menu.NONE, R.string.action_history, Menu.NONE,
            context.getString(R.string.action_history))

        popup.setOnMenuItemClickListener { item: MenuItem ->
            val logger = LoggerSingleton.instance
            val errorContext: Context? = context
            val analyticsErrorEvent = ErrorEvent.generic_error
            try {
                when (item.itemId) {
                    // The host context is cast to MainActivity, so this works only in views whose
                    // context is that activity; a failed cast lands in the catch block below.
                    R.string.action_history -> (context as MainActivity).showFragment(
                        MedHistoryFragment.newInstance(medication.uid, medication.title), true)
                }
            } catch (e: Exception) {
                AppUtils.logError(logger, "safeExecute Error: ", e)
                AnalyticsService.logError(analyticsErrorEvent, e)
                if (errorContext != null) {
                    MaterialAlertDialogBuilder(errorContext)
                        .setTitle(R.string.error_title)
                        .setMessage(R.string.error_generic_message)
                        .setPositiveButton(R.string.error_button_text,
                            DismissClickListener.INSTANCE)
                        .show()
                }
            }
            // Returning true marks the menu click as consumed, even after an error was reported.
            true
        }
        popup.show()
    }
}
