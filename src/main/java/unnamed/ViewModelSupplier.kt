/*
 * Supplies a MedicationEditViewModel for one of five edit views, chosen by kind. It reads the
 * view's context as MainActivity and scopes the view model to that activity's current fragment. As
 * a result, every view supplied while the same fragment is current gets the same instance.
 */
package unnamed

import androidx.lifecycle.ViewModelProvider
import app.medication.data.MedicationEditViewModel
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.views.EditMedicationDetailsView
import com.solnevio.TakeYourPills.views.EditMedicationDosageView
import com.solnevio.TakeYourPills.views.EditMedicationShapeView
import com.solnevio.TakeYourPills.views.SetReminderScheduleView
import com.solnevio.TakeYourPills.views.SetReminderTimeView

// Resolves the shared edit view model from the main activity's current fragment for the given view kind.
class ViewModelSupplier(@JvmField val kind: Int, @JvmField val view: Any) : Function0<MedicationEditViewModel> {
    override fun invoke(): MedicationEditViewModel {
        // Kind 0–4 picks the class that view is cast to. A kind that does not match the view's
        // class fails with ClassCastException, and any other kind throws NullPointerException.
        val context = when (this.kind) {
            0 -> (this.view as EditMedicationDetailsView).context
            1 -> (this.view as EditMedicationDosageView).context
            2 -> (this.view as EditMedicationShapeView).context
            3 -> (this.view as SetReminderScheduleView).context
            4 -> (this.view as SetReminderTimeView).context
            else -> throw NullPointerException()
        }
        // The context must be a MainActivity. Its current fragment is the owner passed to
        // ViewModelProvider, so the view model lives as long as that fragment.
        val parentFragment = (context as MainActivity).currentFragment
        return ViewModelProvider(parentFragment).get(MedicationEditViewModel::class.java)
    }
}
