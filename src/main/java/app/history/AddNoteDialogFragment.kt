/*
 * Shows a dialog for writing a new note or editing an existing one, with an optional mood icon and
 * a timestamp, and hands the result to the host activity through OnAddNoteListener. The caller
 * sets entry to edit a Note, or dateTime to preset the time of a new one, before the dialog is
 * created. Both are copied into AddNoteViewModel, which holds the working mood, time and note
 * across recreation. onCreateDialog inflates the layout and wires the buttons, onViewCreated
 * builds the mood row and the text watcher, and the show listener captures the save button, which
 * is enabled only while there is text or a chosen mood.
 */
package app.history

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ratedialog.WeekDays
import app.errors.AnalyticsService
import app.errors.EventName
import app.errors.ParamName
import app.medication.data.MedicationTakenAction
import app.medication.data.MoodIcons
import app.reminder.Medication
import app.reminder.Note
import app.util.DimensionUtils
import com.solnevio.TakeYourPills.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class AddNoteDialogFragment : AppCompatDialogFragment(), DateTimeSetListener {

    /**
     * Inflated in onCreateDialog and then returned from onCreateView, so requireView() resolves to
     * the dialog's layout.
     */
    private var rootView: View? = null
    private var saveButton: Button? = null
    private var listener: OnAddNoteListener? = null

    /**
     * ViewModelProvider(this) scopes the state to this fragment, so moodId, dateTime and
     * entryState survive a configuration change.
     */
    val viewModel: AddNoteViewModel by lazy {
        ViewModelProvider(this).get(AddNoteViewModel::class.java)
    }

    /**
     * Set by the caller before showing: entry switches the dialog to edit mode, and dateTime
     * presets the time of a new note.
     */
    var entry: Note? = null
    var dateTime: LocalDateTime? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // These run in this order so an entry's own time overrides dateTime when both are set.
        dateTime?.let {
            viewModel.dateTime = it
        }

        entry?.let {
            viewModel.entryState = it
            viewModel.dateTime = it.time
            // Preselect the icon matching the stored mood
            val moodIcon = MoodIcons.iconByMood[it.mood]
            // An unknown mood leaves moodId at -1, which means no icon is selected.
            if (moodIcon != null) {
                viewModel.moodId = moodIcon
            }
        }

        val builder = MaterialAlertDialogBuilder(requireActivity())
        val inflater = requireActivity().layoutInflater
        rootView = inflater.inflate(R.layout.fragment_add_note, null)
        rootView?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )

        builder.setView(rootView)
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.fragment_log_previous_dialog_ok) { _, _ ->
            val moodValue = MoodIcons.moodByIcon[viewModel.moodId] ?: -1
            val entryState = viewModel.entryState
            // A null entryState means a new note, built with id -1L and passed to onNoteAdded;
            // otherwise the existing Note is changed in place and passed to onNoteUpdated. Either
            // branch yields the analytics event name.
            val eventName = if (entryState == null) {
                listener?.onNoteAdded(Note(
                        -1L,
                        viewModel.dateTime,
                        moodValue,
                        requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text.toString()
                ))
                EventName.note_added
            } else {
                entryState.mood = moodValue
                entryState.text = requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text.toString()
                entryState.time = viewModel.dateTime
                listener?.onNoteUpdated(entryState)
                EventName.note_updated
            }

            // Logs the mood value, and 1 or 0 for whether any text was entered.
            AnalyticsService.logEventBlock(eventName) {
                it.param(ParamName.note_mood.toString(), moodValue.toString())
                it.param(ParamName.note_hasText.toString(), if (requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text.isNullOrEmpty()) 0L else 1L)
            }

        }
        // A null listener makes cancel simply dismiss the dialog.
        builder.setNegativeButton(R.string.fragment_log_previous_dialog_cancel, null)

        val dialog = builder.create()
        // The positive button exists only once the dialog is shown, so it is captured here and its
        // enabled state is set from the restored text.
        dialog.setOnShowListener {
            val dialogInternal = (dialog as AlertDialog)
            val note = viewModel.entryState?.text
            if (note != null) {
                // When editing, the text watcher keeps entryState.text current, so edits made
                // before a recreation are put back here.
                requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).setText(note)
            }
            saveButton = dialogInternal.getButton(DialogInterface.BUTTON_POSITIVE)
            updateSaveEnabled(requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text)
            AnalyticsService.logEvent(EventName.note_dialog_shown)
        }

        return dialog
    }

    /**
     * Returning the view inflated in onCreateDialog makes it the fragment's view, which
     * onViewCreated and every requireView() call depend on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView
    }

    /**
     * Each icon is tagged with its icon resource id, so the selected one is found by tag; returns
     * null when no mood is selected.
     */
    fun findMoodView(moodContainer: LinearLayout) = if (viewModel.moodId != -1) moodContainer.findViewWithTag<ImageView>(viewModel.moodId) else null

    /**
     * Tints the selected icon with the primary color, shows its label and refreshes the save
     * button; does nothing when no mood is selected. Untinting the old icon is left to
     * MoodClickListener.
     */
    fun updateMoodSelection() {
        val moodContainer = requireView().findViewById<LinearLayout>(R.id.fragment_add_note_mood_container)
        findMoodView(moodContainer)?.let { imageView ->
            imageView.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(imageView.context, R.color.colorPrimary))
            val selectedMood = viewModel.moodId
            val moodTextResId = MoodIcons.labelByIcon[selectedMood]
            if (selectedMood != -1 && moodTextResId != null) {
                requireView().findViewById<TextView>(R.id.fragment_add_note_mood).text = imageView.context.getString(moodTextResId)
            }
            updateSaveEnabled(requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).text)
        }
    }

    fun updateTimeText() {
        val at = getString(R.string.dateTime_at)
        // Today reads as the today_at string around a short time; any other day uses both
        // formatters, e.g. "Tue, 5 Mar", then the at string, then a short localized time.
        requireView().findViewById<MaterialButton>(R.id.fragment_add_note_time).text = if (WeekDays.instance.isToday(viewModel.dateTime.toLocalDate())) {
            getString(R.string.today_at, WeekDays.formatDateTimeShort(viewModel.dateTime))
        } else {
            "${dayFormatter.format(viewModel.dateTime)} $at ${timeFormatter.format(viewModel.dateTime)}"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val moodContainer = requireView().findViewById<LinearLayout>(R.id.fragment_add_note_mood_container)
        // One tinted icon per mood; the icon resource doubles as the view's tag
        MoodIcons.labelByIcon.forEach { entry ->
            val moodImage = ImageView(context)
            moodImage.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 8dp of padding top and bottom and 16dp on the right keeps the icons apart.
            val padding = DimensionUtils.dpToPx(8)
            moodImage.setPadding(0, padding, padding * 2, padding)
            moodImage.setImageResource(entry.key)
            moodImage.contentDescription = moodContainer.context.getString(entry.value)
            moodImage.tag = entry.key
            moodImage.imageTintList = ColorStateList.valueOf(Color.BLACK)
            moodImage.setOnClickListener(MoodClickListener(moodImage, this, entry, moodContainer))
            moodContainer.addView(moodImage)
        }
        // Applies any preselected mood now that the icons exist.
        updateMoodSelection()

        requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_note).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Keeps the save button in step with the text, and when editing mirrors the text into
            // entryState so it survives recreation.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSaveEnabled(s)
                viewModel.entryState?.text = s?.toString()
            }
        })

        updateTimeText()
        requireView().findViewById<MaterialButton>(R.id.fragment_add_note_time).setOnClickListener {
            // The time picker gets a MedicationTakenAction built from an empty Medication with id
            // -1L, the current time, and a flag that is true only for a new note; the chosen time
            // comes back through onDateTimeSet.
            val dialog = LogPreviousDialog.factory.newInstance(MedicationTakenAction(Medication(-1L, "", ""), null, null, false, 0), viewModel.dateTime, viewModel.entryState == null)
            dialog.setOnDateTimeSetListener(this)
            dialog.show(parentFragmentManager, "FRAGMENT_LOG_PREVIOUS_TAG")
        }
    }

    /**
     * Drops the view, button and activity references once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        rootView = null
        saveButton = null
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener is taken from the host only if it implements OnAddNoteListener; otherwise
        // the save button calls nothing.
        if (activity is OnAddNoteListener) {
            listener = activity as OnAddNoteListener
        }
    }

    /**
     * Enabled when there is text or a mood: empty text with moodId -1 disables it, while "hi" or
     * any chosen mood enables it. Before the dialog is shown, saveButton is null and this does
     * nothing.
     */
    fun updateSaveEnabled(note: CharSequence?) {
        saveButton?.isEnabled = !note.isNullOrEmpty() || viewModel.moodId != -1
    }

    /**
     * Only the time is used from the picker's result; the action argument is ignored.
     */
    override fun onDateTimeSet(logPreviousEventArgs: MedicationTakenAction, dateTime: LocalDateTime) {
        viewModel.dateTime = dateTime
        updateTimeText()
    }

    interface OnAddNoteListener {
        fun onNoteUpdated(entry: Note)

        fun onNoteAdded(entry: Note)
    }

    /**
     * Working state of the dialog; moodId -1 means no mood, and dateTime defaults to the moment
     * the ViewModel is created.
     */
    class AddNoteViewModel : ViewModel() {
        var entryState: Note? = null
        var moodId = -1
        var dateTime: LocalDateTime = LocalDateTime.now()
    }

    companion object {
        /**
         * dayFormatter uses a fixed pattern in the default locale, while timeFormatter uses the
         * locale's short time style.
         */
        val dayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE, d MMM")
        val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    }

}
