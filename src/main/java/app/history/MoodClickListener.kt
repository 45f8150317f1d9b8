/*
 * Handles clicks on one mood icon in AddNoteDialogFragment by toggling the selection held in the
 * fragment's ViewModel. Clicking an unselected icon untints the previous one and selects this one.
 * Clicking the selected icon clears the mood and its label, then rechecks whether saving is
 * allowed.
 */
package app.history

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnevio.TakeYourPills.R
import com.google.android.material.textfield.TextInputEditText

class MoodClickListener(
        private val moodView: ImageView,
        private val fragment: AddNoteDialogFragment,
        entry: Map.Entry<Int, Int>,
        private val container: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Tags hold icon resource ids and are compared by value with moodId.
        if (moodView.tag != fragment.viewModel.moodId) {
            fragment.findMoodView(container)?.imageTintList = ColorStateList.valueOf(Color.BLACK)
            fragment.viewModel.moodId = moodView.tag as Int
            fragment.updateMoodSelection()
        } else {
            val moodContainer = fragment.requireView().findViewById<LinearLayout>(R.id.fragment_add_note_mood_container)
            fragment.findMoodView(moodContainer)?.imageTintList = ColorStateList.valueOf(Color.BLACK)
            fragment.viewModel.moodId = -1
            fragment.requireView().findViewById<TextView>(R.id.fragment_add_note_mood).text = ""
            fragment.updateSaveEnabled(fragment.requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text)
        }
    }

}
