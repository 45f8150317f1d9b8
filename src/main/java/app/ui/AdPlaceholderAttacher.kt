/*
 * Reacts to an ad load by adding a 1dp gray line directly above MainActivity's ad view and
 * re-anchoring the coordinator layout's bottom to that line, so screen content ends above the
 * line. The activity's adPlaceholder field records the line, so later loads change nothing.
 */
package app.ui

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.util.DimensionUtils
import com.google.android.gms.ads.AdListener
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R

/**
 * Attaches a View placeholder to MainActivity once.
 */
class AdPlaceholderAttacher(private val activity: MainActivity) : AdListener() {

    override fun onAdLoaded() {
        if (activity.adPlaceholder == null) {
            val adPlaceholder = View(activity)
            // A generated id is needed so the coordinator's constraint can point at this view.
            adPlaceholder.id = View.generateViewId()

            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = DimensionUtils.dpToPx(1)
            // The line spans the full width of app_bar_main, with its bottom pinned to the top of
            // the ad view.
            val params = ConstraintLayout.LayoutParams(width, height).apply {
                bottomToTop = activity.adView.id
                endToEnd = activity.findViewById<ConstraintLayout>(R.id.app_bar_main).id
                startToStart = activity.findViewById<ConstraintLayout>(R.id.app_bar_main).id
            }
            adPlaceholder.layoutParams = params
            adPlaceholder.setBackgroundColor(ContextCompat.getColor(adPlaceholder.context, R.color.grayWidgetBackground))
            adPlaceholder.alpha = ResourcesCompat.getFloat(adPlaceholder.resources, R.dimen.secondary_text_opacity)

            val coordinatorLayout = activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
            val coordinatorLp = activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout).layoutParams as ConstraintLayout.LayoutParams
            // Pinning the content's bottom to the line's top keeps it clear of both the line and
            // the ad.
            coordinatorLp.bottomToTop = adPlaceholder.id
            coordinatorLayout.layoutParams = coordinatorLp

            activity.findViewById<ConstraintLayout>(R.id.app_bar_main).addView(adPlaceholder)
            activity.adPlaceholder = adPlaceholder
        }
    }

}
