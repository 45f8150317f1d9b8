/*
 * Binds medications to list rows showing a shape icon, title, optional description and a reminder
 * summary, and wires each row's buttons and background click. Binding builds the summary from the
 * schedule's frequency, interval, trigger days and start date, then repositions the bell icon by
 * rewriting its ConstraintLayout constraints depending on whether a reminder is active. During
 * binding each row stores its medication uid in the view tag, and the ViewHolder's click handler
 * reads that tag later to open the edit screen, so a row must be bound before it is clicked.
 */
package app.history

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.medication.data.ShapeResources
import app.ratedialog.WeekDays
import app.reminder.DaysOfWeek
import app.reminder.IntervalType
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.solnevio.TakeYourPills.fragments.MedicationListFragment
import com.google.android.material.button.MaterialButton
import app.reminder.Medication
import org.threeten.bp.LocalDate

class MedicationListAdapter(fragment: MedicationListFragment) : BaseMedicationAdapter<RecyclerView.ViewHolder, MedicationListFragment>(fragment, false) {

    override fun getItemCount(): Int = items.size
    /**
     * Ids come from each medication's localId, letting RecyclerView track rows by medication
     * rather than by position when stable ids are enabled.
     */
    override fun getItemId(position: Int): Long = items[position].localId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_medication, parent, false)
        return ViewHolder(layoutView, fragment)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial update rebinds the whole row through the full bind
        // below.
        holder as ViewHolder
        onBindViewHolder(holder, position)
    }

    /**
     * Each branch sets visibility, tint and constraints explicitly because a recycled holder keeps
     * whatever the previous item left behind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val item = items[position]

        // Image
        holder.icon.setImageResource(ShapeResources.getShapeImageRes(item.icon))

        // Title
        holder.title.text = item.title

        // Description
        if (item.description.isBlank()) {
            holder.description.visibility = View.GONE
        } else {
            holder.description.visibility = View.VISIBLE
            holder.description.text = item.description
        }

        val alarm = item.schedule
        // Only an existing, active schedule gets the summary, details and primary-colored bell; a
        // missing or inactive one falls to the disabled-bell branch.
        if (alarm != null && alarm.isActive) {
            // Set two description fields: main summary, then more detailed text
            holder.reminderDescription.visibility = View.VISIBLE
            val schedule = item.schedule
            var reminderText = ""
            if (schedule != null) {
                val builder = StringBuilder()
                val ctx = App.instance.applicationContext
                // Ordinal 1 is the interval-based schedule, the others are daily or every X days
                val frequencyText = if (schedule.frequency != IntervalType.EveryXHours) {
                    val intervalDays = schedule.dayInterval
                    // With dayInterval zero the text counts trigger times: one time yields the
                    // daily string, three times yield the timesDaily string with 3.
                    if (intervalDays == 0) {
                        val timesCount = schedule.triggerTimes.size
                        if (timesCount == 1) {
                            ctx.getString(R.string.reminder_description_timeDaily)
                        } else {
                            ctx.getString(R.string.reminder_description_timesDaily, timesCount)
                        }
                    } else {
                        ctx.getString(R.string.reminder_description_everyXDays, intervalDays)
                    }
                } else {
                    val intervalMinutes = schedule.interval
                    // The interval is in minutes: 45 gives the minutes string with 45, exactly 60
                    // gives the hourly string, and 120 gives the hours string with 2 after integer
                    // division by 60.
                    if (intervalMinutes < 60) {
                        ctx.getString(R.string.reminder_description_everyXMinutes, intervalMinutes)
                    } else if (intervalMinutes == 60) {
                        ctx.getString(R.string.reminder_description_everyHour)
                    } else {
                        ctx.getString(R.string.reminder_description_everyXHours, intervalMinutes / 60)
                    }
                }
                builder.append(frequencyText)
                val appContext = App.instance.applicationContext
                // Mention the start date only when it lies in the future
                val startText = if (schedule.startDate > LocalDate.now()) {
                    " " + appContext.getString(
                        R.string.reminder_description_from,
                        WeekDays.instance.formatDateShort(schedule.startDate)
                    )
                } else {
                    ""
                }
                var daysText = ""
                // Trigger days are added only when at least one day bit is set, and the future
                // start date text is appended only inside this branch, so with no days set neither
                // appears.
                if (schedule.triggerDays.bits != 0) {
                    daysText = " " + DaysOfWeek.formatDays(schedule.triggerDays, true, 0) + startText
                }
                reminderText = builder.append(daysText).toString()
            }
            holder.reminderDescription.text = reminderText

            // The details line is hidden when describeSchedule returns an empty string and shown
            // with that text otherwise.
            holder.reminderDetails.visibility = if (item.describeSchedule().isEmpty()) View.GONE else View.VISIBLE
            holder.reminderDetails.text = item.describeSchedule()

            // Set bell icon in primary color
            holder.reminderIcon.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(holder.rootView.context, R.color.colorPrimary))
            holder.reminderIcon.setImageResource(R.drawable.ic_bell_black_24dp)

            // Move bell icon so it's on same line as text
            val reminderIconParam = holder.reminderIcon.layoutParams as ConstraintLayout.LayoutParams
            // Anchoring the bell's bottom to the details line and clearing topToBottom keeps it
            // level with the reminder text; the inactive branch overwrites these same two
            // constraints.
            reminderIconParam.bottomToBottom = holder.reminderDetails.id
            reminderIconParam.topToBottom = ConstraintLayout.LayoutParams.UNSET
            holder.reminderIcon.layoutParams = reminderIconParam
        } else {
            // No description field
            holder.reminderDescription.visibility = View.GONE
            holder.reminderDetails.visibility = View.GONE

            // Bell with slash icon "Notification off"
            holder.reminderIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
            holder.reminderIcon.setImageResource(R.drawable.ic_bell_disabled_black_24dp)

            // Move bell icon to bottom of title/descript so splits information into two rows
            val reminderIconParam = holder.reminderIcon.layoutParams as ConstraintLayout.LayoutParams
            // With no description the bell aligns to the title's bottom; otherwise it sits below
            // the description, each case clearing the other constraint left by a previous bind.
            if (item.description.isEmpty()) {
                // Center single line between icon and 'Take' button
                reminderIconParam.bottomToBottom = holder.title.id
                reminderIconParam.topToBottom = ConstraintLayout.LayoutParams.UNSET
            } else {
                // Center two lines of description with each other
                reminderIconParam.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                reminderIconParam.topToBottom = holder.description.id
            }
            holder.reminderIcon.layoutParams = reminderIconParam
        }

        // Take Button - Show Popup menu when clicked
        holder.takeButton.setOnClickListener(ReminderMenuClickListener(holder, item))

        // Overflow Menu Button
        holder.moreButton.setOnClickListener(HistoryMenuClickListener(item))

        // Open fragment in edit mode when rest of the view is clicked
        holder.rootView.tag = item.uid
    }

    /**
     * Hands the new list to the base adapter's updateItems.
     */
    fun submitItems(newItems: List<Medication>, saveState: Boolean) = updateItems(newItems)

    /**
     * Caches the row's child views once per inflated layout and keeps the owning fragment so the
     * take button's menu listener can reach it.
     */
    inner class ViewHolder(val rootView: View, val fragment: ReminderBaseFragment) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
        val icon: ImageView = itemView.findViewById(R.id.fragment_medication_icon)
        val title: TextView = itemView.findViewById(R.id.fragment_medication_title)
        val description: TextView = itemView.findViewById(R.id.fragment_medication_description)
        val reminderDescription: TextView =
            itemView.findViewById(R.id.fragment_medication_reminder_description)
        val reminderDetails: TextView =
            itemView.findViewById(R.id.fragment_medication_reminder_details)
        val takeButton: MaterialButton = itemView.findViewById(R.id.fragment_medication_take)
        val reminderIcon: ImageView = itemView.findViewById(R.id.fragment_medication_reminder_icon)
        val moreButton: MaterialButton = itemView.findViewById(R.id.fragment_medication_more)

        // Clicks on the row background go to onClick, while the take and more buttons get their
        // own listeners during binding.
        init {
            // Handle clicks on the whole row
            rootView.setOnClickListener(::onClick)
        }

        override fun onClick(view: View?) {
            val activity = view?.context as MainActivity
            // The tag holds the medication uid set in onBindViewHolder; the cast assumes binding
            // has already run for this row.
            val medicationId = rootView.tag as String
            val editFragment = EditMedicationFragment()

            val bundle = Bundle()
            // The edit fragment receives the id under the "medicationId" argument key.
            bundle.putString("medicationId", medicationId)
            editFragment.arguments = bundle

            activity.showFragment(editFragment, true)
        }
    }
}
