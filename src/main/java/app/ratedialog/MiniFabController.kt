/*
 * Shows and removes one mini floating action button with a label card in a CoordinatorLayout.
 * addMiniFab creates the button anchored to an owner view and the label anchored to the button,
 * adds both to the parent, stores them in fab and label, and animates them in from half size and
 * full transparency. dismiss removes each stored view, either at once or after a shrink-and-fade
 * animation, and then clears its field. The parent is held through a WeakReference, so when it has
 * been collected, views are neither added nor removed.
 */
package app.ratedialog

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.solnevio.TakeYourPills.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.lang.ref.WeakReference

class MiniFabController(
    parent: CoordinatorLayout,
    @DrawableRes private val iconRes: Int,
    @StringRes private val labelRes: Int
) {
    /**
     * The weak reference keeps this controller from holding the layout in memory after the screen
     * is gone.
     */
    private val parentRef = WeakReference(parent)
    /**
     * Only the most recent pair created by addMiniFab is stored, and the fields stay set until
     * dismiss removes those views.
     */
    var label: CardView? = null
    var fab: FloatingActionButton? = null

    /**
     * When animating, removal and clearing of each field happen in the animation-end callback, so
     * fab and label stay non-null until the hide duration has passed.
     */
    fun dismiss(animate: Boolean) {
        label?.let {
            if (animate) {
                animateHide(it, null) {
                    parentRef.get()?.removeView(it)
                    label = null
                }
            } else {
                parentRef.get()?.removeView(it)
                label = null
            }
        }
        fab?.let {
            if (animate) {
                // The button animates its translationY back to 0, undoing the offset from
                // addMiniFab, while the label is passed null and keeps its translation.
                animateHide(it, 0f) {
                    parentRef.get()?.removeView(it)
                    fab = null
                }
            } else {
                parentRef.get()?.removeView(it)
                fab = null
            }
        }
    }

    /**
     * A null translationY leaves the view's vertical offset untouched, and onEnd runs only from
     * onAnimationEnd.
     */
    private fun animateHide(view: View, translationY: Float?, onEnd: () -> Unit) {
        val duration = view.context.resources.getInteger(R.integer.mini_fab_hide_duration).toLong()
        val animator = view.animate()
            .scaleX(0.5f)
            .scaleY(0.5f)
            .alpha(0f)
            .setDuration(duration)
        translationY?.let { animator.translationY(it) }
        animator.setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }
        })
        animator.start()
    }

    private fun animateShow(view: View, translationY: Float?) {
        val duration = view.context.resources.getInteger(R.integer.mini_fab_show_duration).toLong()
        // These start values make the view grow from half size and full transparency to its normal
        // size and opacity.
        view.scaleX = 0.5f
        view.scaleY = 0.5f
        view.alpha = 0f
        val animator = view.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1f)
            .setDuration(duration)
        translationY?.let { animator.translationY(it) }
        animator.start()
    }

    /**
     * ownerId is the view the button anchors to, and translationY is the vertical offset the
     * button moves to while it appears.
     */
    fun addMiniFab(context: Context, ownerId: Int, translationY: Float, onClick: () -> Unit) {
        val fab = FloatingActionButton(context, null).apply {
            // A generated id is needed because the label anchors itself to fab.id.
            id = View.generateViewId()
            layoutParams = CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                anchorId = ownerId
                anchorGravity = Gravity.CENTER
            }
            setImageResource(iconRes)
            setColorFilter(Color.WHITE)
            contentDescription = resources.getString(labelRes)
            size = FloatingActionButton.SIZE_MINI
            setOnClickListener { onClick() }
        }
        // Inflating with a null root drops the layout's root params, so the anchored params are
        // assigned just below.
        val label = LayoutInflater.from(context).inflate(R.layout.mini_fab_text_view, null) as CardView
        label.layoutParams = CoordinatorLayout.LayoutParams(
            CoordinatorLayout.LayoutParams.WRAP_CONTENT,
            CoordinatorLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            anchorId = fab.id
            // The label sits at the start side of the button and is centred vertically on it.
            anchorGravity = Gravity.START or Gravity.CENTER_VERTICAL
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        label.findViewById<AppCompatTextView>(R.id.mini_fab_label).setText(labelRes)
        label.setOnClickListener{ onClick() }
        // If the parent has been collected, neither view is added, yet both fields are still set
        // and the show animations still run.
        parentRef.get()?.let {
            it.addView(fab)
            it.addView(label)
        }
        this.fab = fab
        this.label = label
        animateShow(fab, translationY)
        animateShow(label, null)
    }

}
