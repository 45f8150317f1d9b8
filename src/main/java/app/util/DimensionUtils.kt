/*
 * Shared view and data helpers, reachable from Java through @JvmStatic and from Kotlin through
 * top-level and extension wrappers: they read a nullable cursor column, turn dp into pixels, show
 * or hide a card's details, and build a number picker dialog. Every expand-style entry point
 * funnels into setExpanded, so all of them behave alike. The picker dialog passes its picker and
 * one shared result holder to separate listener objects, which decide what numberSet receives.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.transition.TransitionManager
import app.ratedialog.NumberFormatter
import app.ratedialog.NumberPickerClickListener
import app.ratedialog.NumberPickerDismissListener
import app.ratedialog.NumberPickerValueListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solnevio.TakeYourPills.R
import kotlin.jvm.internal.Ref

object DimensionUtils {
    /**
     * The column is checked with isNull first, since getLong alone cannot report a null; a null
     * column gives null here, never a number.
     */
    @JvmStatic
    fun getNullableLong(cursor: Cursor, index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)

    /**
     * This uses the system resources' density, not an activity's, and truncates toward zero: 10 dp
     * at density 2.625 gives 26.25, returned as 26.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Shows or hides a card's details; the header arrow points the way a tap will go. */
    @JvmStatic
    fun setExpanded(card: View, expanded: Boolean, details: View, headerIcon: ImageView, animate: Boolean) {
        // The transition has to begin before the visibility change so that the change is animated;
        // with animate false the details switch at once.
        if (animate) TransitionManager.beginDelayedTransition(card.rootView as ViewGroup)
        details.visibility = if (expanded) View.VISIBLE else View.GONE
        headerIcon.setImageResource(if (expanded) R.drawable.ic_expand_less_black_24dp else R.drawable.ic_expand_more_black_24dp)
    }

    @JvmStatic
    fun animateExpand(card: View, expanded: Boolean, details: View, headerIcon: ImageView, animate: Boolean) = setExpanded(card, expanded, details, headerIcon, animate)

    @JvmStatic
    fun animateDetails(card: View, expanded: Boolean, details: View, headerIcon: ImageView, animate: Boolean) = setExpanded(card, expanded, details, headerIcon, animate)

    /** A number picker dialog; numberSet gets the value on Set, or null when closed otherwise. */
    fun showNumberPicker(context: Context, title: String, min: Int, max: Int, selected: Int, setString: String, cancelString: String,
                         numberChanged: (Int) -> Unit, presentNumber: ((Int) -> String)? = null, numberSet: (Int?) -> Unit) {
        // The picker is wrapped in a FrameLayout so it can sit centred at its own size inside the
        // dialog view.
        val layout = FrameLayout(context)
        val picker = NumberPicker(context)
        picker.minValue = min
        picker.maxValue = max
        picker.value = selected
        // Without presentNumber the picker shows the plain numbers.
        if (presentNumber != null) picker.setFormatter(NumberFormatter(presentNumber))
        picker.setOnValueChangedListener(NumberPickerValueListener(numberChanged))
        layout.addView(picker, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // One holder is shared by the Set listener and the dismiss listener, so both see the same
        // value.
        val result = Ref.ObjectRef<Int?>()
        // Cancel has no listener of its own, so closing that way reaches numberSet only through
        // the dismiss listener, which holds the same picker, result and callback.
        MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton(setString, NumberPickerClickListener(title, layout, setString, picker, result, cancelString, numberSet))
            .setNegativeButton(cancelString, null)
            .setOnDismissListener(NumberPickerDismissListener(title, layout, setString, picker, result, cancelString, numberSet))
            .show()
    }
}

/**
 * These top-level wrappers let Kotlin call the helpers without naming the object.
 */
fun dpToPx(dp: Int) = DimensionUtils.dpToPx(dp)

fun View.applyExpanded(expanded: Boolean, details: View, headerIcon: ImageView, animate: Boolean) = DimensionUtils.setExpanded(this, expanded, details, headerIcon, animate)

fun View.toggleDetailsView(expanded: Boolean, details: View, headerIcon: ImageView, animate: Boolean) = DimensionUtils.setExpanded(this, expanded, details, headerIcon, animate)

/**
 * This Context form passes no presentNumber, so its picker always shows plain numbers.
 */
fun Context.showNumberPicker(title: String, min: Int, max: Int, selected: Int, setString: String, cancelString: String,
                             numberChanged: (Int) -> Unit, numberSet: (Int?) -> Unit) =
    DimensionUtils.showNumberPicker(this, title, min, max, selected, setString, cancelString, numberChanged, null, numberSet)
