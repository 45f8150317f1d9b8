/*
 * Opens a two-entry popup, anchored to the clicked take button, for taking a medication now or
 * logging an earlier dose. Both choices are handled by one LogPreviousMenuListener built from the
 * row holder's fragment, the hosting activity and the medication.
 */
package app.history

import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import app.reminder.Medication
import com.solnevio.TakeYourPills.R

class ReminderMenuClickListener(
        private val holder: MedicationListAdapter.ViewHolder,
        private val medication: Medication) : View.OnClickListener {

    override fun onClick(view: View) {
        val fragment: ReminderBaseFragment = holder.fragment

        // Show Popup menu when clicked
        val context = view.context as FragmentActivity
        val popup = PopupMenu(context, view)
        popup.menu.add(Menu.NONE, R.string.reminder_popup_take_now, Menu.NONE,
            view.resources.getString(R.string.reminder_popup_take_now))
        popup.menu.add(Menu.NONE, R.string.reminder_popup_log_previous, Menu.NONE,
            view.resources.getString(R.string.reminder_popup_log_previous)
        )
        popup.setOnMenuItemClickListener(
            LogPreviousMenuListener(fragment, context, medication, null, fragment)
        )
        popup.show()
    }
}
