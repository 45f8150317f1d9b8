/*
 * Adapter for dialog list rows that shows a tinted 24dp icon before each row's text. The row
 * layout is read once, at construction, from the alert dialog style and falls back to the platform
 * select_dialog_item layout. getView reuses the row built by ArrayAdapter and adds the icon to its
 * text1 view.
 */
package app.ratedialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.ThemeAttributes
import app.util.DimensionUtils
import com.solnevio.TakeYourPills.R

class IconArrayAdapter(
    context: Context,
    private val items: Array<OptionItem>
): ArrayAdapter<OptionItem>(context, layoutResourceId(context), android.R.id.text1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val text = view.findViewById<TextView>(android.R.id.text1)

        // The item's index is used as a drawable resource id.
        val drawable = context.getDrawable(items[position].index)

        if (drawable != null) {
            drawable.setTint(ContextCompat.getColor(context, R.color.colorPrimary))
            // setCompoundDrawables uses the drawable's current bounds, so without these 24dp by
            // 24dp bounds the icon would not be drawn.
            drawable.setBounds(0,
                0,
                DimensionUtils.dpToPx(24),
                DimensionUtils.dpToPx(24)
            )
            text.setCompoundDrawables(drawable, null, null, null)
        }
        // The 8dp gap is set on every row, including rows whose drawable is null.
        text.compoundDrawablePadding = DimensionUtils.dpToPx(8)
        return view
    }

    companion object{
        /**
         * With a null AttributeSet the values come only from the theme's alertDialogStyle,
         * resolved against the ThemeAttributes.alertDialog array.
         */
        private fun layoutResourceId(context: Context): Int {
            return context.obtainStyledAttributes(
                null,
                ThemeAttributes.alertDialog,
                R.attr.alertDialogStyle,
                0).run {
                    // attribute index within ThemeAttributes.alertDialog
                    val ret =
                        getResourceId(3,
                            android.R.layout.select_dialog_item
                        )
                    // The resource id is read into ret before the TypedArray is recycled, because
                    // a recycled TypedArray must not be read.
                    recycle()
                    ret
            }
        }
    }
}
