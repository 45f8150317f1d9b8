/*
 * Supplies TitledScreen defaults for screens: no FAB, navigating away allowed, no back
 * interception, and back enabled only when the FAB is visible. When its view is created it pushes
 * getTitle() and shouldInterceptBack() to MainActivity and reports getScreenTag() as the current
 * Firebase Analytics screen; on detach it hides the soft keyboard.
 */
package app.history

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.solnevio.TakeYourPills.MainActivity
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

abstract class BaseFragment : Fragment(), TitledScreen {

    override fun onDetach() {
        super.onDetach()
        hideKeyboard(false)
    }

    override fun isFabVisible(): Boolean = false

    override fun canNavigateAway(): Boolean = true

    open fun shouldInterceptBack(): Boolean = false

    open fun onHideKeyboard() {}

    override fun isBackEnabled(): Boolean = isFabVisible()

    fun hideKeyboard(clearFocus: Boolean) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val focusView = activity?.currentFocus
        // Nothing is done without an activity, the input service or a focused view.
        if (focusView == null || imm == null) return
        imm.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Update title
        (activity as MainActivity).updateTitle(getTitle(), shouldInterceptBack())
        try {
            val screenTag = getScreenTag()
            Firebase.analytics.setCurrentScreen(requireActivity(), screenTag, screenTag)
        } catch (e: Exception) {}
    }

}
