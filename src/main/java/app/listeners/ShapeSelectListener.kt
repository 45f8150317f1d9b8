/*
 * Handles a tap on one shape icon in the medication shape picker. The selected shape is the icon
 * string on the view model's medication, and every icon ImageView carries that string as its tag.
 * The tap clears the highlight on the view tagged with the old value, writes the new tag into the
 * medication, highlights the tapped icon, and updates the preview image and its content
 * description through ShapeResources.
 */
package app.listeners

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.medication.data.ShapeResources
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.views.EditMedicationShapeView

class ShapeSelectListener(
    private val iconView: ImageView,
    private val shapeView:EditMedicationShapeView,
    originalIcon:String,
    private val context: Context,
    private val container: LinearLayout,
    private val selectedIconView: ImageView
): View.OnClickListener {

    override fun onClick(v: View?) {
        // A tap on the icon that is already selected returns here, so its highlight is neither
        // cleared nor redrawn.
        if (iconView.tag == EditMedicationShapeView.viewModelOf(shapeView).medication.icon) return

        //Remove the tint color from previously selected ImageView
        container.findViewWithTag<ImageView>(EditMedicationShapeView.viewModelOf(shapeView).medication.icon).let{
            it.background = null
            it.imageTintList = ColorStateList.valueOf(Color.BLACK)
        }

        // The medication is shared through the view model, so setting its icon below makes the new
        // shape visible to every other reader of that model.
        val medication = EditMedicationShapeView.viewModelOf(shapeView).medication

        //Set new tint color
        medication.icon = iconView.tag as String
        iconView.setBackgroundResource(R.drawable.shape_gray_oval_icon)
        iconView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary))

        //Get image and description resources for the selected icon
        val drawableRes = ShapeResources.getShapeImageRes(medication.icon)
        // The content description comes from the string resource matched to the icon, so
        // accessibility services read out the new shape.
        val drawableStringRes = ShapeResources.getShapeStringRes(medication.icon)
        selectedIconView.setImageResource(drawableRes)
        selectedIconView.contentDescription = iconView.resources.getString(drawableStringRes)
    }
}
