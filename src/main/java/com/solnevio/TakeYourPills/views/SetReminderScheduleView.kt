/*
 * A collapsible card lets the user edit a medication reminder's schedule: the start date, which
 * days it fires (every day, chosen weekdays, or every x days) and how long it runs (continuously
 * or for a number of days). Every value is read from and written to the shared
 * MedicationEditViewModel, and each label is refreshed from the model after a change. Each picker
 * keeps its in-progress value and an open flag in the model, so setup() can reopen it with the
 * same value after the activity is recreated. The card listens on the EventBus for
 * FREQUENCY_CHANGED_EVENT and hides the start date and day options while the reminder repeats
 * every x hours. It unsubscribes when detached.
 */
package com.solnevio.TakeYourPills.views

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager
import app.medication.data.MedicationEditViewModel
import app.ratedialog.BusListener
import app.ratedialog.EventBus
import app.ratedialog.SelectorItem
import app.ratedialog.WeekDays
import app.reminder.DaysOfWeek
import app.reminder.IntervalType as TriggerType
import app.util.DimensionUtils
import com.solnevio.TakeYourPills.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import unnamed.ViewModelSupplier
import org.threeten.bp.LocalDate

/**
 * Receives FREQUENCY_CHANGED_EVENT through accept(), after subscribing in setup() and until
 * onDetachedFromWindow().
 */
class SetReminderScheduleView : CardView, BusListener<TriggerType> {
    /**
     * Created on first use in setup(), so the context must already be a FragmentActivity. The
     * model is the current fragment's, which the other cards share through ViewModelSupplier.
     */
    private val viewModel: MedicationEditViewModel by lazy {
        ViewModelSupplier(3, this).invoke()
    }

    /**
     * Each of these getters calls findViewById on every access, so they work only after setup()
     * has inflated the layout into this card.
     */
    private val fragment_set_reminder_schedule_header: View get() = findViewById(R.id.fragment_set_reminder_schedule_header)
    private val fragment_set_reminder_schedule_header_icon: ImageView get() = findViewById(R.id.fragment_set_reminder_schedule_header_icon)
    private val fragment_set_reminder_schedule_details: View get() = findViewById(R.id.fragment_set_reminder_schedule_details)
    private val fragment_set_reminder_schedule_description: TextView get() = findViewById(R.id.fragment_set_reminder_schedule_description)
    private val fragment_set_reminder_start_date_group: View get() = findViewById(R.id.fragment_set_reminder_start_date_group)
    private val fragment_set_reminder_start_date: TextView get() = findViewById(R.id.fragment_set_reminder_start_date)
    private val fragment_set_reminder_days_text: View get() = findViewById(R.id.fragment_set_reminder_days_text)
    private val fragment_set_reminder_days_radio_group: View get() = findViewById(R.id.fragment_set_reminder_days_radio_group)
    private val fragment_set_reminder_days_every_day: RadioButton get() = findViewById(R.id.fragment_set_reminder_days_every_day)
    private val fragment_set_reminder_days_every_specific_days_of_week: RadioButton get() = findViewById(R.id.fragment_set_reminder_days_every_specific_days_of_week)
    private val fragment_set_reminder_days_every_x_days: RadioButton get() = findViewById(R.id.fragment_set_reminder_days_every_x_days)
    private val fragment_set_reminder_days_every_specific_days_of_week_displ: TextView get() = findViewById(R.id.fragment_set_reminder_days_every_specific_days_of_week_displ)
    private val fragment_set_reminder_days_every_x_days_displ: TextView get() = findViewById(R.id.fragment_set_reminder_days_every_x_days_displ)
    private val fragment_set_reminder_duration_continuous: RadioButton get() = findViewById(R.id.fragment_set_reminder_duration_continuous)
    private val fragment_set_reminder_duration_number_of_days: RadioButton get() = findViewById(R.id.fragment_set_reminder_duration_number_of_days)
    private val fragment_set_reminder_duration_displ: TextView get() = findViewById(R.id.fragment_set_reminder_duration_displ)

    /**
     * Both constructors call setup() at once, so the card is inflated, filled from the model and
     * has its listeners set by the time construction ends.
     */
    constructor(context: Context) : super(context, null) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    /**
     * The event value is ignored; both helpers read reminder.frequency from the model, so the
     * model must already hold the new type when the event is posted.
     */
    override fun accept(param: TriggerType) {
        updateStartDateVisibility()
        updateDescription()
    }

    fun setup(context: Context) {
        // Inflation must come first, because every getter below looks up its view in the inflated
        // layout.
        View.inflate(context, R.layout.view_set_reminder_schedule, this)

        // No transition while constructing; this only shows or hides the whole card according to
        // hasReminder.
        updateVisibility(animate = false)
        fragment_set_reminder_start_date.text =
                WeekDays.instance.formatDateShort(viewModel.reminder.startDate)
        updateStartDateVisibility()
        updateDescription()

        EventBus.instance.subscribe("FREQUENCY_CHANGED_EVENT", this)

        fragment_set_reminder_start_date.setOnClickListener {
            showStartDatePicker()
        }

        fragment_set_reminder_days_every_specific_days_of_week.setOnClickListener {
            showDaysDialog()
        }
        // An empty DaysOfWeek mask clears any weekday selection before the labels are refreshed.
        fragment_set_reminder_days_every_day.setOnClickListener {
            viewModel.setDaysOfWeek(DaysOfWeek(0))
            updateDaysDisplay()
        }
        fragment_set_reminder_days_every_x_days.setOnClickListener {
            showIntervalDialog()
        }

        // This is a when expression whose result is used, so it must cover every Frequency value;
        // a new value will not compile until it gets its own radio button here.
        when(viewModel.frequency) {
            MedicationEditViewModel.Frequency.EveryDay -> fragment_set_reminder_days_every_day
            MedicationEditViewModel.Frequency.SpecificDaysOfWeek -> fragment_set_reminder_days_every_specific_days_of_week
            MedicationEditViewModel.Frequency.EveryXDays -> fragment_set_reminder_days_every_x_days
        }.isChecked = true

        updateDaysDisplay()

        // Choosing continuous clears hasTriggerTime and recomputes the last trigger date, then
        // unchecks the number-of-days button explicitly.
        fragment_set_reminder_duration_continuous.setOnClickListener {
            viewModel.hasTriggerTime = false
            viewModel.updateLastTriggerDate()
            fragment_set_reminder_duration_number_of_days.isChecked = false
            updateDurationDisplay()
        }
        fragment_set_reminder_duration_number_of_days.setOnClickListener {
            showDurationDialog()
        }

        // Restores the checked duration button from hasTriggerTime.
        if(viewModel.hasTriggerTime) {
            fragment_set_reminder_duration_number_of_days
        } else {
            fragment_set_reminder_duration_continuous
        }.isChecked = true

        updateDurationDisplay()

        // isTriggerAtStart serves as the expanded state of the details. It is applied without
        // animation on setup, and the header click flips it in the model so the state is kept
        // across recreation.
        setScheduleExpanded(viewModel.isTriggerAtStart, false)
        fragment_set_reminder_schedule_header.setOnClickListener {
            viewModel.isTriggerAtStart = !viewModel.isTriggerAtStart
            setScheduleExpanded(viewModel.isTriggerAtStart)
        }

        // Each show* call sets one of these flags while its dialog is open. Because the flags live
        // in the fragment-scoped model, a dialog that was open when the activity was recreated is
        // shown again here.
        if(viewModel.showIntervalPicker) {
            showStartDatePicker()
        }
        if(viewModel.showSummary) {
            showDaysDialog()
        }
        if(viewModel.showDatePicker) {
            showDurationDialog()
        }
        if(viewModel.showNotes) {
            showIntervalDialog();
        }
    }

    /**
     * Opens a 2 to 100 day interval picker. On a first open (showNotes false) tempTimesPerDay is
     * seeded from interval; on a reopen after recreation the value scrolled to mid-dialog is kept.
     * For example, with interval 3, scrolling to 5 and rotating leaves tempTimesPerDay at 5.
     */
    fun showIntervalDialog() {
        if(!viewModel.showNotes) {
            viewModel.tempTimesPerDay = viewModel.interval
        }
        val selected = viewModel.getTimesPerDay()
        viewModel.showNotes = true

        val title =  context.getString(R.string.fragment_set_reminder_every_x_days_dialog_title)
        val set = context.getString(R.string.fragment_set_reminder_days_dialog_set)
        val cancel = context.getString(R.string.fragment_set_reminder_days_dialog_cancel)

        DimensionUtils.showNumberPicker(
                context,
                title,
                min = 2,
                max = 100,
                selected = selected,
                setString = set,
                cancelString = cancel,
                numberChanged = { value ->
                    viewModel.tempTimesPerDay = value
                },
                presentNumber = { value ->
                    context.getString(R.string.fragment_set_reminder_interval_days, value)
                },
                numberSet = { value ->
                    viewModel.showNotes = false
                    if(value != null) {
                        // A set value switches to every-x-days mode: the weekday mask is cleared,
                        // the interval is stored on both the reminder and the model, and frequency
                        // becomes EveryXDays.
                        viewModel.setDaysOfWeek(DaysOfWeek(0))
                        viewModel.reminder.dayInterval = value
                        viewModel.interval = value
                        viewModel.frequency = MedicationEditViewModel.Frequency.EveryXDays
                    } else {
                        // A null value means the picker was cancelled. Clicking the every-x-days
                        // button already checked it, so the button for the current mode is checked
                        // again; nothing is needed when the mode is already EveryXDays.
                        if(viewModel.frequency == MedicationEditViewModel.Frequency.EveryDay) {
                            fragment_set_reminder_days_every_day.isChecked = true
                        } else if(viewModel.frequency == MedicationEditViewModel.Frequency.SpecificDaysOfWeek) {
                            fragment_set_reminder_days_every_specific_days_of_week.isChecked = true
                        }
                    }
                    updateDaysDisplay()
                }
        )
    }

    /**
     * Opens a 1 to 999 day duration picker, seeding tempInterval from dayCount on a first open and
     * reusing it on a reopen. The continuous button is unchecked while the picker is open.
     */
    fun showDurationDialog() {
        val selected = if(viewModel.showDatePicker) {
            viewModel.tempInterval
        }  else {
            viewModel.tempInterval = viewModel.dayCount
            viewModel.dayCount
        }
        viewModel.showDatePicker = true
        fragment_set_reminder_duration_continuous.isChecked = false

        val title =  context.getString(R.string.fragment_set_reminder_duration_dialog_title)
        val set = context.getString(R.string.fragment_set_reminder_days_dialog_set)
        val cancel = context.getString(R.string.fragment_set_reminder_days_dialog_cancel)

        DimensionUtils.showNumberPicker(
                context,
                title,
                min = 1,
                max = 999,
                selected = selected,
                setString = set,
                cancelString = cancel,
                numberChanged = { value ->
                    viewModel.tempInterval = value
                },
                numberSet = { value ->
                    viewModel.showDatePicker = false
                    if(value != null) {
                        // Stores the count and marks the reminder as limited; the last trigger
                        // date is recomputed from the new count.
                        viewModel.dayCount = value
                        viewModel.updateLastTriggerDate()
                        viewModel.hasTriggerTime = true

                        viewModel.updateLastTriggerDate()
                    } else {
                        // On cancel, continuous is checked again only if no day count was in force
                        // before. With hasTriggerTime already true, number-of-days stays checked
                        // and the old count stays displayed.
                        if (!viewModel.hasTriggerTime) {
                            fragment_set_reminder_duration_continuous.isChecked = true
                            fragment_set_reminder_duration_number_of_days.isChecked = false
                        }
                    }
                    updateDurationDisplay()
                }
        )
    }

    /**
     * DatePickerDialog counts months from 0 while LocalDate counts from 1. A start date of 5 March
     * (month.value 3) opens the picker at month 2, and picking month 2 stores month 3.
     */
    fun showStartDatePicker() {
        val date = viewModel.reminder.startDate
        viewModel.showIntervalPicker = true

        val dlg = DatePickerDialog(context,
                android.app.DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    viewModel.reminder.startDate = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
                    // The last trigger date depends on the start date, so it is recomputed after
                    // each change.
                    viewModel.updateLastTriggerDate()
                    fragment_set_reminder_start_date.text =
                        WeekDays.instance.formatDateShort(viewModel.reminder.startDate)
                },
                date.year, date.month.value - 1, date.dayOfMonth
        )
        // The dismiss listener runs on both set and cancel, so the open flag is always cleared
        // when the dialog closes.
        dlg.setOnDismissListener {
            viewModel.showIntervalPicker = false
        }
        dlg.show()
    }

    /**
     * Opens a multi-choice weekday dialog. tempTriggerDays is seeded from daysOfWeek on a first
     * open (showSummary false) and reused on a reopen, so the ticks made before recreation are
     * shown again.
     */
    fun showDaysDialog() {
        val originalDays = if(viewModel.showSummary) {
            viewModel.tempTriggerDays
        } else {
            viewModel.tempTriggerDays = viewModel.daysOfWeek
            viewModel.daysOfWeek
        }

        val dayItems = ArrayList<SelectorItem>()

        // One item per day label, ticked when the starting mask includes that day.
        for(d in WeekDays.fullDayNames.value as List<WeekDays.DayLabel>) {
            val day = d.dayOfWeek
            dayItems.add(SelectorItem(d.displayName, day, originalDays.includesDay(day)))
        }

        viewModel.showSummary = true

        val title =  context.getString(R.string.fragment_set_reminder_days_dialog_title)
        val set = context.getString(R.string.fragment_set_reminder_days_dialog_set)
        val cancel = context.getString(R.string.fragment_set_reminder_days_dialog_cancel)

        // Rebuilds the mask from zero on every toggle by OR-ing bitFor of each ticked day. With
        // Monday and Wednesday ticked, bits becomes bitFor(Monday) or bitFor(Wednesday). The
        // result stays in tempTriggerDays until Set.
        val selectionChanged = { selectedItems: Array<SelectorItem> ->
            val days = DaysOfWeek(0)
            viewModel.tempTriggerDays = days
            for(i in selectedItems) {
                if(i.checked) {
                    val day = i.dayOfWeek
                    viewModel.tempTriggerDays.bits = viewModel.tempTriggerDays
                            .bits or viewModel.tempTriggerDays.bitFor(day)
                }
            }
        }
        // true applies the edited mask. false reverts the radio button when the reminder has no
        // weekday bits; the specific-days button was checked by the click that opened this dialog.
        val dialogClosed = { value: Boolean ->
            viewModel.showSummary = false
            if(value) {
                viewModel.setDaysOfWeek(viewModel.tempTriggerDays)
            } else {
                if(viewModel.reminder.triggerDays.bits == 0) {
                    if(viewModel.frequency == MedicationEditViewModel.Frequency.EveryDay) {
                        fragment_set_reminder_days_every_day.isChecked = true
                    } else {
                        fragment_set_reminder_days_every_x_days.isChecked = true
                    }
                }
            }
            updateDaysDisplay()
        }

        // The dialog works on copies of the day items
        val dialogItems = Array(dayItems.size) { index ->
            val item = dayItems[index]
            SelectorItem(item.text, item.dayOfWeek, item.checked)
        }
        // Set when the dialog is closed with the positive button, so the dismiss does not count as a cancel
        var closedBySet = false

        val builder = MaterialAlertDialogBuilder(context)
        if(title != null) {
            builder.setTitle(title)
        }
        // Names and initial ticks come from dayItems; dialogItems holds the live state as the user
        // toggles.
        val names = Array(dayItems.size) { index -> dayItems[index].text }
        val checkedItems = BooleanArray(dayItems.size) { index -> dayItems[index].checked }
        // Each toggle replaces the item, recomputes the temporary mask and enables Set only while
        // at least one day is ticked, so an empty mask can never be applied through Set.
        builder.setMultiChoiceItems(names, checkedItems) { dialog, which, isChecked ->
            val item = dialogItems[which]
            dialogItems[which] = SelectorItem(item.text, item.dayOfWeek, isChecked)
            selectionChanged(dialogItems)
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                    dialogItems.any { it.checked }
        }
        // closedBySet is raised before the dismiss listener runs, so closing with Set is not also
        // treated as a cancel.
        builder.setPositiveButton(set) { _, _ ->
            closedBySet = true
            dialogClosed(true)
        }
        // Cancel is left empty because the dismiss listener handles it, together with the back
        // button and outside taps that setCancelable(true) allows.
        builder.setNegativeButton(cancel) { _, _ ->
        }
        builder.setCancelable(true)
        builder.setOnDismissListener {
            if(!closedBySet) {
                dialogClosed(false)
            }
        }
        val dlg = builder.create()
        // The positive button state is set after show() because AlertDialog creates its buttons
        // when the dialog is shown.
        dlg.show()
        // Setting the days is only possible while at least one day is checked
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = dialogItems.any { it.checked }
    }

    /**
     * Refreshes the schedule summary and hides the day choices while the reminder repeats every x
     * hours.
     */
    fun updateDescription() {
        fragment_set_reminder_schedule_description.text = viewModel.reminder.describe()
        if(viewModel.reminder.frequency == TriggerType.EveryXHours) {
            fragment_set_reminder_days_text.visibility = View.GONE
            fragment_set_reminder_days_radio_group.visibility = View.GONE
        } else {
            fragment_set_reminder_days_text.visibility = View.VISIBLE
            fragment_set_reminder_days_radio_group.visibility = View.VISIBLE
        }
    }

    /**
     * Shows only the detail label next to the active day option: the formatted weekdays for
     * SpecificDaysOfWeek, the interval text for EveryXDays, and none for EveryDay.
     */
    fun updateDaysDisplay() {
        when(viewModel.frequency) {
            MedicationEditViewModel.Frequency.EveryDay -> {
                fragment_set_reminder_days_every_specific_days_of_week_displ.visibility = View.GONE
                fragment_set_reminder_days_every_x_days_displ.visibility = View.GONE
            }
            MedicationEditViewModel.Frequency.SpecificDaysOfWeek -> {
                fragment_set_reminder_days_every_specific_days_of_week_displ.visibility = View.VISIBLE
                fragment_set_reminder_days_every_x_days_displ.visibility = View.GONE
                fragment_set_reminder_days_every_specific_days_of_week_displ.text =
                    DaysOfWeek.formatDays(viewModel.reminder.triggerDays, true, 0)
            }
            MedicationEditViewModel.Frequency.EveryXDays -> {
                fragment_set_reminder_days_every_specific_days_of_week_displ.visibility = View.GONE
                fragment_set_reminder_days_every_x_days_displ.visibility = View.VISIBLE
                fragment_set_reminder_days_every_x_days_displ.text =
                    context.getString(R.string.fragment_set_reminder_interval_days,
                        viewModel.reminder.dayInterval)
            }
        }
    }

    /**
     * Swaps the number-of-days button between its plain label and its _val label, and shows
     * dayCount beside it when a limit is set. For example, dayCount 14 shows "14".
     */
    fun updateDurationDisplay() {
        if(viewModel.hasTriggerTime) {
            fragment_set_reminder_duration_displ.visibility = View.VISIBLE
            fragment_set_reminder_duration_number_of_days.setText(
                    R.string.fragment_set_reminder_duration_number_of_days_val)
            fragment_set_reminder_duration_displ.text = viewModel.dayCount.toString()
        } else {
            fragment_set_reminder_duration_number_of_days.setText(
                    R.string.fragment_set_reminder_duration_number_of_days)
            fragment_set_reminder_duration_displ.visibility = View.GONE
        }
    }

    /**
     * The start date group is hidden while the reminder repeats every x hours and shown for every
     * other trigger type.
     */
    fun updateStartDateVisibility() {
        if(viewModel.reminder.frequency == TriggerType.EveryXHours) {
            fragment_set_reminder_start_date_group.visibility = View.GONE
        } else {
            fragment_set_reminder_start_date_group.visibility = View.VISIBLE
        }
    }

    /**
     * With animate, this casts the context to FragmentActivity and starts a delayed transition on
     * the first child of the window's root view, so the visibility change below animates. The
     * whole card is hidden when the model has no reminder.
     */
    fun updateVisibility(animate: Boolean) {
        if (animate) {
            val rootView = (context as FragmentActivity).window.decorView.rootView as ViewGroup
            TransitionManager.beginDelayedTransition(rootView.getChildAt(0) as ViewGroup)
        }

        if (viewModel.hasReminder) {
            fragment_set_reminder_schedule_description.text = viewModel.reminder.describe()

            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Pairs with the subscribe in setup(), so accept() stops running for a card that is no longer
     * in a window.
     */
    override fun onDetachedFromWindow() {
        EventBus.instance.unsubscribe("FREQUENCY_CHANGED_EVENT", this)
        super.onDetachedFromWindow()
    }

    /**
     * DimensionUtils.animateDetails shows or hides the details and turns the header icon. The
     * summary text is hidden when collapsed and refreshed when expanded. Header clicks use the
     * default animation; setup() passes false.
     */
    fun setScheduleExpanded(isExpanded: Boolean, animate: Boolean = true) {
        DimensionUtils.animateDetails(this, isExpanded,
            fragment_set_reminder_schedule_details,
            fragment_set_reminder_schedule_header_icon,
            animate
        )

        if(!isExpanded) {
            fragment_set_reminder_schedule_description.visibility = View.GONE
        } else {
            fragment_set_reminder_schedule_description.text = viewModel.reminder.describe()
            fragment_set_reminder_schedule_description.visibility = View.VISIBLE
        }
    }
}
