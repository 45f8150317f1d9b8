package app.history

import android.view.View
import app.errors.AnalyticsService
import app.errors.EventName
import app.reminder.Profile
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.google.android.material.navigation.NavigationView
import org.threeten.bp.LocalDate

/**
 * Switches to the row's profile and lands on today's medications. The active profile is set before
 * anything reloads, so both reloads already see the new profile.
 */
class ProfileActivateListener(val holder: ProfileAdapter.ProfileViewHolder, val profile: Profile) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = holder.itemView.context as MainActivity

        // Turn on this profile
        App.instance.profileStore.setActive(profile)

        // Reload the medications
        activity.reloadMedications()

        // Reload the list of medications for the new profile
        App.instance.medicationsStore.getItems(true)

        // Select today, then open the medication view
        val today = LocalDate.now()
        // Set before selectNavItem so the medication screen opens on today rather than the
        // previously selected day.
        activity.selectedDate = today

        val navigationView = activity.findViewById<NavigationView>(R.id.nav_view)
        // setCheckedItem only highlights the drawer entry and does not fire its listener.
        // Navigation needs the separate selectNavItem call.
        navigationView.setCheckedItem(R.id.nav_medications)
        activity.selectNavItem(R.id.nav_medications)

        AnalyticsService.logEvent(EventName.switch_profile)
    }
}
