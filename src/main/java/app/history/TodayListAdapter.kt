/*
 * Shows the entries for one selected day as three kinds of row, and localId picks the kind: an
 * empty placeholder, a note or a medication reminder. getItemViewType maps each entry to a view
 * type, onCreateViewHolder builds the matching holder, and both onBindViewHolder overloads pass
 * the entry to that holder's bind. Reminder rows open an edit screen for the entry whose uid was
 * stored in the row's tag. Note rows open a note dialog that is rebuilt from the entry. The items
 * list and the fragment come from the base adapter.
 */
package app.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.medication.data.MoodIcons
import app.ratedialog.WeekDays
import app.reminder.Medication
import app.reminder.Note
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.fragments.TodayListFragment
import com.solnevio.TakeYourPills.views.MedicationReminderView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

class TodayListAdapter(fragment: TodayListFragment) : BaseMedicationAdapter<RecyclerView.ViewHolder, TodayListFragment>(fragment, true) {

    inner class ReminderHolder(reminderView: MedicationReminderView, fragment: BaseFragment) :
        BaseHolder(view = reminderView) {

        init {
            // onClick reads the tag that bind stores, so a row has to be bound before its click
            // can resolve an entry.
            reminderView.setOnClickListener(::onClick)
        }

        override fun bind(medication: Medication) {
            // onClick casts this tag to String, so a uid of any other type would make the cast
            // throw on click.
            itemView.tag = medication.uid
            (itemView as MedicationReminderView).setMedication(medication)
        }

        private fun onClick(view: View) {
            val tag = itemView.tag
            val medicationActivity = view.context as MainActivity
            val fragmentEdit = EditMedicationFragment()
            val arguments = Bundle()
            // The edit fragment receives only the uid, under the key medicationId, and nothing
            // else about the entry.
            arguments.putString("medicationId", tag as String)
            fragmentEdit.arguments = arguments
            medicationActivity.showFragment(fragmentEdit, shouldAnimate = true)
        }
    }

    inner class NoteHolder(view: View, val fragment: TodayListFragment) : BaseHolder(view) {

        override fun bind(medication: Medication) {
            // The listener is replaced on every bind, so a recycled row always acts on the entry
            // it currently shows.
            itemView.findViewById<MaterialButton>(R.id.fragment_today_note_more).setOnClickListener(
                EntryOptionsClickListener(this, medication)
            )
            // The icon field holds a drawable resource id as text. Blank or non-numeric text, such
            // as "abc", fails toInt and leaves the default note icon.
            @DrawableRes var icon = R.drawable.ic_note
            if (medication.icon.isNotEmpty()) {
                try {
                    icon = medication.icon.toInt()
                }
                catch (e: Exception) {
                    // Ignored
                }
            }
            // Note rows keep the whole entry in the tag, while reminder rows keep only its uid.
            itemView.tag = medication
            itemView.findViewById<ImageView>(R.id.fragment_today_note_icon).setImageResource(icon)
            // The title holds the mood text. When it is empty, the mood line is hidden and the
            // icon falls back to the generic note description.
            if (medication.title.isEmpty()) {
                itemView.findViewById<TextView>(R.id.fragment_today_note_mood).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.fragment_today_note_icon).contentDescription =
                    itemView.context.getString(R.string.fragment_add_note_note_hint)
            }
            else {
                val moodLabel = "${itemView.context.getString(R.string.fragment_add_note_mood_hint)} ${medication.title}"
                itemView.findViewById<TextView>(R.id.fragment_today_note_mood).text = moodLabel
                itemView.findViewById<TextView>(R.id.fragment_today_note_mood).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.fragment_today_note_icon).contentDescription = moodLabel
            }
            itemView.findViewById<TextView>(R.id.fragment_today_note_text).text =
                medication.description
            val startDate = medication.startDate
            // An entry without a start date gets a blank chip, not a formatted time.
            itemView.findViewById<Chip>(R.id.fragment_today_note_chip).text = if (startDate != null) {
                WeekDays.formatDateTimeShort(startDate)
            }
            else {
                ""
            }
            itemView.setOnClickListener {
                val entry = medication
                val entryDate = entry.startDate
                // Clicking a note that has no start date does nothing.
                if (entryDate != null) {
                    // Notes are listed under negated ids, so negating again recovers the note id:
                    // localId -5 gives 5. An icon with no entry in moodByIcon gives mood -1.
                    val note = Note(
                        entry.localId * -1,
                        entryDate,
                        MoodIcons.moodByIcon[icon] ?: -1,
                        medication.description
                    )
                    val dialog = AddNoteDialogFragment()
                    dialog.entry = note
                    dialog.show(fragment.parentFragmentManager, "FRAGMENT_ADD_NOTE_TAG")
                }
            }
        }
    }

    /** Scrolls to the first medication with a dose still to come, when the list shows today. */
    fun scrollToUpcoming(recyclerView: RecyclerView, callback: ((position: Int) -> Unit)?) {
        val date = fragment.selectedDate
        val now = LocalTime.now()
        // This only matches when the selected date is today. It takes the first entry in list
        // order that has a trigger at or after now: at 14:00, a schedule with 08:00 and 20:00
        // matches through 20:00. When nothing matches, there is no scroll and the callback is
        // never called.
        val upcoming = items.find { m -> date == LocalDate.now() && m.schedule?.triggersOn(date)?.any { it.localTime >= now } == true }
        if (upcoming != null) {
            scrollToMedication(recyclerView, upcoming.uid, callback)
        }
    }

    override fun getItemId(position: Int): Long {
        // localId doubles as the stable item id, so ids must be unique across placeholder, notes
        // and reminders.
        return items[position].localId
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 0: empty placeholder, 2: note (negative id), 1: medication reminder
    override fun getItemViewType(position: Int): Int {
        // Long.MAX_VALUE marks the placeholder. It is tested first because it would otherwise
        // count as a non-negative reminder id.
        if (items[position].localId == Long.MAX_VALUE) {
            return 0
        }
        else if (items[position].localId < 0) {
            return 2
        }
        return 1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: BaseHolder
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.fragment_today_no_items, viewGroup, false)
                holder = EmptyHolder(view, fragment)
            }
            2 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.fragment_today_note, viewGroup, false)
                holder = NoteHolder(view, fragment as TodayListFragment)
            }
            else -> {
                // Reminder rows are built in code, with no layout, and get the selected date when
                // they are created.
                val view = MedicationReminderView(viewGroup.context)
                view.setDate((fragment as TodayListFragment).selectedDate)
                holder = ReminderHolder(view, fragment)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseHolder).bind(items[position])
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        (holder as BaseHolder).bind(items[position])
    }

    abstract inner class BaseHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(medication: Medication)
    }

    inner class EmptyHolder(view: View, fragment: BaseFragment) : BaseHolder(view) {

        /**
         * The placeholder layout is static, so there is nothing to bind.
         */
        override fun bind(medication: Medication) {}
    }
}
