/*
 * When invoked, casts the fragment's activity to MainActivity and shows a new
 * NewMedicationFragment with true.
 */
package app.history

import com.solnevio.TakeYourPills.MainActivity

class OpenSettingsAction(val fragment: ReminderBaseFragment) : Function0<Unit> {
    override fun invoke() {
        val activity = fragment.activity
        (activity as MainActivity).showFragment(NewMedicationFragment(), true)
    }
}
