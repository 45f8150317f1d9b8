/*
 * Builds a card for editing a medication's reminder: an on/off switch, a choice between fixed
 * times a day and a repeating interval, a grid of time buttons, a start hour and an alarm type.
 * All state lives in a MedicationEditViewModel resolved lazily. initViews reads it once to fill
 * the inflated layout, and each listener writes back to it and then updates only the views it
 * affects. Trigger time rows are built in code as pairs of grid children tagged with their row
 * index, and removing a row renumbers those tags. View model flags stay set while a time picker is
 * open, so a rebuilt view opens it again.
 */
package com.solnevio.TakeYourPills.views

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Filter
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import app.ratedialog.DateTimeFormats
import app.ratedialog.EventBus
import app.reminder.ReminderKind
import app.reminder.TriggerTime
import app.reminder.IntervalType as TriggerType
import app.util.dpToPx
import app.util.toggleDetailsView
import app.medication.data.MedicationEditViewModel
import unnamed.ViewModelSupplier

import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial

import org.threeten.bp.LocalTime

public class SetReminderTimeView : CardView {
    /**
     * Both constructors build the whole view at once. The lazy viewModel delegate and
     * toggleListener are set up by property initializers, which run before a secondary constructor
     * body.
     */
    constructor(context: Context) : super(context, null) {
        initViews(context)
    }
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews(context)
    }

    /**
     * Dropdown labels indexed by TriggerType.value and ReminderKind.code. Each holds two entries,
     * so those values must be 0 or 1 when used as indexes below.
     */
    lateinit var frequencies: Array<String>
    lateinit var alarmTypes: Array<String>

    /**
     * Fills every control from the view model in one pass. Trigger rows are added in list order,
     * so grid children 2*i and 2*i+1 belong to list index i, which the reopen step further down
     * relies on.
     */
    fun initViews(context: Context) {
        frequencies = arrayOf<String>(context.getString(R.string.fragment_set_reminder_frequency_timesperday), context.getString(R.string.fragment_set_reminder_frequency_everyxhours))
        alarmTypes = arrayOf<String>(context.getString(R.string.fragment_set_reminder_alarm_type_notification), context.getString(R.string.fragment_set_reminder_alarm_type_alarm))
        inflate(context, R.layout.view_set_reminder_time, this)

        val reminderSwitchView = findViewById<SwitchMaterial>(R.id.fragment_set_reminder_switch)
        // The view model is updated before the listener is told, so the listener sees the new
        // hasReminder. The details are then expanded when the reminder is off and collapsed when
        // it is on.
        reminderSwitchView.setOnCheckedChangeListener { _, isChecked ->
            viewModel.hasReminder = isChecked
            toggleListener?.onToggled(isChecked)
            setDetailsExpanded(!viewModel.hasReminder, true)
        }
        val addTimeView = findViewById<MaterialButton>(R.id.fragment_set_reminder_add_reminder_time)
        addTimeView.setOnClickListener(ButtonClickListener(ButtonClick.Add, this));
        val frequencyAdapter = ItemArrayAdapter<String>(context, R.layout.dropdown_menu_popup_item, frequencies)
        val frequencyView = findViewById<AutoCompleteTextView>(R.id.fragment_set_reminder_frequency);
        frequencyView.setAdapter(frequencyAdapter);
        // Sets the label, shows the controls for the stored frequency and emits the change event.
        updateFrequency(viewModel.reminder.frequency);
        frequencyView.setOnItemClickListener(DropdownItemSelectedListener(DropdownSelect.Frequency, this))

        val intervalPickerView = findViewById<MaterialButton>(R.id.fragment_set_reminder_interval_picker);
        intervalPickerView.setText(formatInterval(viewModel.reminder.interval))
        // Each menu item's id is the interval value itself, so the chosen id is stored directly as
        // reminder.interval. For example, an option of 480 is shown as 8 hours.
        intervalPickerView.setOnClickListener { view ->
            var popupMenu = PopupMenu(context, view)
            for (interval in viewModel.intervalOptions) {
                popupMenu.menu.add(0, interval, 0, formatInterval(interval))
            }
            popupMenu.setOnMenuItemClickListener { item ->
                val r = viewModel.reminder
                r.interval = item.itemId
                findViewById<MaterialButton>(R.id.fragment_set_reminder_interval_picker).setText(formatInterval(item.itemId))
                true;
            }
            popupMenu.show()
        }
        val startHourView = findViewById<MaterialButton>(R.id.fragment_set_reminder_start_hour);
        startHourView.setText(DateTimeFormats.formatTime(viewModel.startHour.dateTime))
        startHourView.setOnClickListener(ButtonClickListener(ButtonClick.StartHour, this))
        // withIndex gives each row its list position, which becomes its grid row and view tag.
        for ((i, trigger: TriggerTime) in viewModel.reminder.triggerTimes.withIndex()) {
            addReminderTimeRow(trigger, i)
        }
        val alarmTypeAdapter = ItemArrayAdapter<String>(context, R.layout.dropdown_menu_popup_item, alarmTypes)
        val alarmTypeView = findViewById<AutoCompleteTextView>(R.id.fragment_set_alarm_type);
        alarmTypeView.setAdapter(alarmTypeAdapter);
        // Passing false keeps the AutoCompleteTextView from filtering its dropdown on the text
        // being set.
        alarmTypeView.setText(alarmTypes[viewModel.reminder.notificationType.code], false);
        alarmTypeView.setOnItemClickListener(DropdownItemSelectedListener(DropdownSelect.AlarmType, this))

        val reminderTimeHeader = findViewById<ConstraintLayout>(R.id.fragment_set_reminder_reminder_times_header)
        reminderTimeHeader.setOnClickListener(ButtonClickListener(ButtonClick.ReminderTimeHeader, this));

        // Reopens the time picker for the row being edited when the view was last built.
        // editReminderTime keeps showAdvanced true until its dialog is dismissed.
        if (viewModel.showAdvanced) {
            val startRow = viewModel.selectedPosition;
            // Each row holds two grid children: the remove button, then the time button
            val childCount = startRow * 2;
            val editView = findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).getChildAt(childCount + 1);
            val removeView = findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).getChildAt(childCount);
            editReminderTime(startRow, editView as MaterialButton, removeView as ImageButton)
        }
        // editStartHour keeps this flag true until its dialog is dismissed, so a rebuilt view
        // shows the start hour picker again.
        if (viewModel.isFirstRun){
            editStartHour()
        }
    }

    /**
     * Shows either the trigger time grid with its add button or the two every-x-hours rows, never
     * both. The label comes from frequencies[selectedFrequency.value].
     */
    fun updateFrequency(selectedFrequency: TriggerType) {
        val frequencyView = findViewById<AutoCompleteTextView>(R.id.fragment_set_reminder_frequency);
        frequencyView.setText(frequencies[selectedFrequency.value], false);
        if (selectedFrequency == TriggerType.EveryXHours) {
            findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).visibility = View.GONE;
            findViewById<MaterialButton>(R.id.fragment_set_reminder_add_reminder_time).visibility = View.GONE;
            findViewById<LinearLayout>(R.id.fragment_set_reminder_every_x_hours1).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.fragment_set_reminder_every_x_hours2).visibility = View.VISIBLE;
        } else {
            findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).visibility = View.VISIBLE;
            findViewById<MaterialButton>(R.id.fragment_set_reminder_add_reminder_time).visibility = View.VISIBLE;
            findViewById<LinearLayout>(R.id.fragment_set_reminder_every_x_hours1).visibility = View.GONE;
            findViewById<LinearLayout>(R.id.fragment_set_reminder_every_x_hours2).visibility = View.GONE;
        }
        // Emits the view model's frequency rather than the argument. Both callers shown pass that
        // same value.
        EventBus.instance.emit("FREQUENCY_CHANGED_EVENT", viewModel.reminder.frequency);
    }

    /**
     * Values below 60 are minutes, 60 is one hour, and larger values become whole hours by integer
     * division. So 45 gives the minutes text with 45, 480 gives 8, and 90 gives 1.
     */
    fun formatInterval(interval: Int): String {
        return (if (interval < 60) context.getString(R.string.fragment_set_reminder_interval_minutes, interval)
        else if (interval == 60) context.getString(R.string.fragment_set_reminder_interval_hour, 1)
        else context.getString(R.string.fragment_set_reminder_interval_hours, interval / 60));
    }

    /**
     * Resolved on first use inside initViews during construction, then shared with every nested
     * listener through its owner.
     */
    private val viewModel: MedicationEditViewModel by lazy { ViewModelSupplier(4, this).invoke() }

    /**
     * The button's tag is the row to drop. Both children of every row carry their row number as a
     * tag, which this method reads to find and renumber them.
     */
    private fun removeReminderTime(removeButton: ImageButton) {
        var removingRow = removeButton.tag as Int;
        var childCount = findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).getChildCount();
        var toRemove = ArrayList<View>()
        // Matching views are collected first and removed after the loop, because removing inside
        // the loop would shift the child indexes it walks.
        for (i in 0..(childCount - 1)) {
            var child = findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).getChildAt(i)
            val childRow = child.tag as Int
            if (childRow == removingRow) {
                toRemove.add(child);
            } else if (childRow > removingRow) {
                val childLayoutParams = child.layoutParams as GridLayout.LayoutParams
                val newValue: Int = (childRow - 1)
                childLayoutParams.rowSpec = GridLayout.spec(newValue)  // update row
                child.tag = newValue
            }
        }
        for (view in toRemove) {
            findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).removeView(view);
        }
        // The list keeps at least one time even if the views for the last row were removed.
        if (viewModel.reminder.triggerTimes.size > 1) {
            viewModel.reminder.triggerTimes.removeAt(removingRow);
        }
        // The time left alone can no longer be removed, as when its row is built alone.
        if (viewModel.reminder.triggerTimes.size == 1) {
            // With a single row left, child 0 is that row's remove button, because each row adds
            // its remove button before its time button.
            val lastRemoveButton = findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).getChildAt(0)
            lastRemoveButton.isEnabled = false
            lastRemoveButton.alpha = ResourcesCompat.getFloat(resources, R.dimen.disabledIconOpacity)
        }
    }

    /**
     * Appends one grid row: a remove icon in column 0 and a time button in column 1, both at the
     * given row. The row must equal the trigger's index in viewModel.reminder.triggerTimes.
     */
    fun addReminderTimeRow(timeMap: TriggerTime, row: Int) {
        val time = DateTimeFormats.formatTime(timeMap.dateTime);
        // Decided from the list size when the row is built. The only time in a list cannot be
        // removed.
        val canRemove = viewModel.reminder.triggerTimes.size > 1
        val removeButton = ImageButton(this.context)
        val removeParams = GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(0))
        removeButton.layoutParams = removeParams
        removeButton.setImageResource(R.drawable.ic_remove_circle_outline_black_24dp)
        val padding = dpToPx(16)
        removeButton.setPadding(padding, padding, padding, 0)
        removeButton.contentDescription = removeButton.resources.getString(R.string.fragment_set_reminder_trigger_times_remove, time)
        val outValue = TypedValue()
        // Resolves the theme's borderless ripple to a drawable resource id for the icon's
        // background.
        removeButton.context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
        removeButton.setBackgroundResource(outValue.resourceId)
        removeButton.isEnabled = canRemove;
        val opacity = if (canRemove) R.dimen.iconOpacity else R.dimen.disabledIconOpacity;
        removeButton.alpha = ResourcesCompat.getFloat(removeButton.context.resources, opacity)
        removeButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                removeReminderTime(view as ImageButton)
            }
        })
        removeButton.tag = row

        // The theme overlay wrapper gives this code-built button the outlined button style.
        val triggerTime = MaterialButton(ContextThemeWrapper(this.context, R.style.ThemeOverlay_MyApp_OutlinedButton), null)
        val triggerTimeParams = GridLayout.LayoutParams(GridLayout.spec(row), GridLayout.spec(1))
        triggerTimeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        triggerTimeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        triggerTime.layoutParams = triggerTimeParams;
        triggerTime.text = time
        triggerTime.tag = row;
        // The listener reads the row from the button's tag at click time, so later renumbering is
        // honoured.
        triggerTime.setOnClickListener(TriggerTimeClickListener(triggerTime, this, row, time, removeButton))
        // The remove button must be added first. initViews and removeReminderTime locate row
        // children by this order.
        findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).addView(removeButton)
        findViewById<GridLayout>(R.id.fragment_set_reminder_trigger_times_grid).addView(triggerTime)
    }

    /**
     * Records the row as open in the view model, then shows a picker preset to that trigger's
     * current hour and minute. On confirm it rewrites the trigger and refreshes both buttons of
     * the row. Dismissing the dialog clears showAdvanced.
     */
    private fun editReminderTime(row: Int, timeButton: MaterialButton, removeButton: ImageButton) {
        viewModel.showAdvanced = true;
        viewModel.selectedPosition = row;
        var curTime = viewModel.reminder.triggerTimes[row].dateTime;
        var mTimePicker = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                val trigger = viewModel.reminder.triggerTimes[row];
                // with(LocalTime) replaces only the time of day and sets seconds to zero, so
                // choosing 8:30 stores 08:30:00 on the same date.
                trigger.dateTime = trigger.dateTime.with(LocalTime.of(hourOfDay, minute, 0));
                val time = DateTimeFormats.formatTime(viewModel.reminder.triggerTimes[row].dateTime);
                timeButton.text = time;
                removeButton.contentDescription = removeButton.resources.getString(R.string.fragment_set_reminder_trigger_times_remove, time);
            }
        }, curTime.hour, curTime.minute, App.instance.is24HourFormat)
        mTimePicker.setOnDismissListener { viewModel.showAdvanced = false }
        mTimePicker.show()
    }

    /**
     * Same picker flow as editReminderTime, but for viewModel.startHour. isFirstRun stays true
     * while the dialog is open.
     */
    private fun editStartHour() {
        viewModel.isFirstRun = true
        val curTime = viewModel.startHour.dateTime;
        var mTimePicker = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                val trigger = viewModel.startHour;
                trigger.dateTime = trigger.dateTime.with(LocalTime.of(hourOfDay, minute, 0));
                findViewById<MaterialButton>(R.id.fragment_set_reminder_start_hour).text = DateTimeFormats.formatTime(viewModel.startHour.dateTime);
            }
        }, curTime.hour, curTime.minute, App.instance.is24HourFormat)
        mTimePicker.setOnDismissListener { viewModel.isFirstRun = false }
        mTimePicker.show()
    }

    /**
     * The description text appears only when expanded. It summarises the reminder, or shows the
     * take-as-needed text when there is no reminder.
     */
    public fun setDetailsExpanded(expand: Boolean, animate: Boolean) {
        val toShow = findViewById<LinearLayout>(R.id.fragment_set_reminder_reminder_times_details);
        val headerIcon = findViewById<ImageView>(R.id.fragment_set_reminder_reminder_times_header_icon)
        toggleDetailsView(expand, toShow, headerIcon, animate)
        if (!expand) {
            findViewById<TextView>(R.id.fragment_set_reminder_reminder_times_description).visibility = View.GONE
        } else {
            if (viewModel.hasReminder) {
                var description = findViewById<TextView>(R.id.fragment_set_reminder_reminder_times_description)
                val reminder = viewModel.reminder
                val ctx = App.instance.applicationContext
                // Uses the same interval thresholds as formatInterval, so 480 gives the
                // every-x-hours text with 8.
                description.text = if (reminder.frequency == TriggerType.EveryXHours) {
                    val interval = reminder.interval
                    if (interval < 60) ctx.getString(R.string.reminder_description_everyXMinutes, interval)
                    else if (interval == 60) ctx.getString(R.string.reminder_description_everyHour)
                    else ctx.getString(R.string.reminder_description_everyXHours, interval / 60)
                } else if (reminder.triggerTimes.size <= 4) {
                    // Up to four times are listed, joined with ", ". An empty list gives an empty
                    // string.
                    reminder.triggerTimes.joinToString { DateTimeFormats.formatTime(it.dateTime) }
                } else {
                    // Five or more times collapse to a count and a range taken from the first and
                    // last list entries, not from sorted values. For example, six times from 08:00
                    // to 20:00 give the count 6 with those two times.
                    ctx.getString(
                        R.string.reminder_details_xTimesBetween,
                        reminder.triggerTimes.size,
                        DateTimeFormats.formatTime(reminder.triggerTimes.first().dateTime),
                        DateTimeFormats.formatTime(reminder.triggerTimes.last().dateTime)
                    )
                }
            } else {
                findViewById<TextView>(R.id.fragment_set_reminder_reminder_times_description).setText(R.string.take_as_needed);
            }
            findViewById<TextView>(R.id.fragment_set_reminder_reminder_times_description).visibility = View.VISIBLE
        }
    }

    /**
     * If the switch differs, setting isChecked fires its change listener, which updates the view
     * model, notifies toggleListener and expands the details with animation whatever animate is.
     * Otherwise only the details are set, using the given animate flag.
     */
    fun syncSwitchState(hasReminder: Boolean, animate: Boolean) {
        if (findViewById<SwitchMaterial>(R.id.fragment_set_reminder_switch).isChecked != hasReminder) {
            findViewById<SwitchMaterial>(R.id.fragment_set_reminder_switch).isChecked = hasReminder;
        } else {
            setDetailsExpanded(!hasReminder, animate);
        }
    }

    /**
     * Holds one listener. Each call to the setter replaces it, and while it is null nobody is
     * notified.
     */
    private var toggleListener: OnReminderToggledListener? = null

    fun setOnReminderToggledListener(listener: OnReminderToggledListener) {
        toggleListener = listener;
    }

    private enum class ButtonClick {
        Add,
        StartHour,
        ReminderTimeHeader,
    }

    private enum class DropdownSelect {
        Frequency,
        AlarmType,
    }

    /**
     * One class serves three buttons, and the enum value chosen at construction picks the action.
     * owner must be non-null when a click arrives.
     */
    private class ButtonClickListener(private val button: ButtonClick,
                                      private val owner: SetReminderTimeView?) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (button) {
                ButtonClick.Add -> {
                    val trigger = owner!!.viewModel.addNewTriggerTime()
                    // The new row number is the last index of the list after the add.
                    val existingTriggerTimes = owner.viewModel.reminder.triggerTimes.size - 1
                    owner.addReminderTimeRow(trigger, existingTriggerTimes);
                }
                ButtonClick.ReminderTimeHeader -> {
                    // The header toggles the details only while a reminder is on, and it tracks
                    // the open state in showDayPicker.
                    if (owner!!.viewModel.hasReminder) {
                        owner.viewModel.showDayPicker = !owner.viewModel.showDayPicker
                        owner.setDetailsExpanded(owner.viewModel.showDayPicker, true)
                    }
                }
                ButtonClick.StartHour -> {
                    owner!!.editStartHour()
                }
            }
        }
    }

    // Adapter whose filter always returns every item, so the dropdown never narrows its list
    class ItemArrayAdapter<T>(context: Context, resource: Int, items: Array<T>) :
        ArrayAdapter<T>(context, resource, items) {
        /**
         * Hands back the full item array for any constraint, so all labels stay listed even when
         * the field already shows one.
         */
        private class ItemArrayFilter<T>(private val items: Array<T>) : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                results.values = items
                results.count = items.size
                return results
            }

            /**
             * Left empty so that filtering never changes the adapter's contents.
             */
            override fun publishResults(constraint: CharSequence?, results: FilterResults) {}
        }

        override fun getFilter(): Filter {
            return itemFilter
        }

        private val itemFilter: Filter

        init {
            itemFilter = ItemArrayFilter(items)
        }
    }

    /**
     * Maps a dropdown position back to an enum entry whose value or code equals that position. The
     * !! throws when no entry matches.
     */
    private class DropdownItemSelectedListener(private val button: DropdownSelect, private val owner: SetReminderTimeView) : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (button) {
                DropdownSelect.Frequency -> {
                    owner.viewModel.reminder.frequency = TriggerType.values().firstOrNull { it.value == position }!!
                    // A reminder saved as times a day has no interval yet; it gets the default of a new one.
                    if (owner.viewModel.reminder.interval == 0) {
                        owner.viewModel.reminder.interval = 480
                        owner.findViewById<MaterialButton>(R.id.fragment_set_reminder_interval_picker).setText(owner.formatInterval(480))
                    }
                    owner.updateFrequency(owner.viewModel.reminder.frequency);
                }
                DropdownSelect.AlarmType -> {
                    // The label is set back from the stored kind's code, again with filtering
                    // suppressed.
                    owner.viewModel.reminder.notificationType = ReminderKind.values().firstOrNull { it.code == position }!!
                    val alarmType = owner.findViewById<AutoCompleteTextView>(R.id.fragment_set_alarm_type);
                    alarmType.setText(owner.alarmTypes[owner.viewModel.reminder.notificationType.code], false);
                }
            }
        }
    }

    class TriggerTimeClickListener(private val button: MaterialButton,
                                   private val owner: SetReminderTimeView,
                                   row: Int,
                                   time: String,
                                   private val removeButton: ImageButton) : View.OnClickListener {
        /**
         * The row is taken from the button's tag rather than from the constructor, so renumbering
         * after a removal is reflected.
         */
        override fun onClick(view: View?) {
            val row = button.tag as Int; // This will give the row for the clicked button
            owner.editReminderTime(row, view as MaterialButton, removeButton);
        }
    }

    /**
     * Called from the switch listener after viewModel.hasReminder has been updated.
     */
    interface OnReminderToggledListener {
        fun onToggled(isOn: Boolean)
    }
}
