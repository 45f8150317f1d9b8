/*
 * Opens a ProfileEditorFragment for the profile whose id is the clicked row's tag, passed under
 * ARG_PROFILE_ID; the view's context must be a MainActivity.
 */
package app.history

import android.os.Bundle
import android.view.View
import com.solnevio.TakeYourPills.MainActivity

object ProfileClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = view.context as MainActivity
        val profileId = view.tag as String
        val fragment = ProfileEditorFragment()
        val bundle = Bundle()
        bundle.putString("ARG_PROFILE_ID", profileId)
        fragment.arguments = bundle
        activity.showFragment(fragment, true)
    }

}
