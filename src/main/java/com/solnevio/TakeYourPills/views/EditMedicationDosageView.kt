/*
 * Lets the user set a medication's dose interval in hours and its maximum doses per 24 hours,
 * keeping all state in a shared MedicationEditViewModel. Checking either checkbox opens a 1–48
 * number picker. Each selection goes into a temp field, and only the value given on dismiss is
 * written to the medication. refreshDoseDisplay then redraws the checkboxes and value labels from
 * the medication. The isSaved and isLoading flags record which picker is open, so initView can
 * reopen it when the view is rebuilt, and the header toggles isReminderEnabled to expand or
 * collapse the details.
 */
package com.solnevio.TakeYourPills.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import app.errors.AnalyticsService
import app.errors.EventName
import app.errors.ParamName
import app.medication.data.MedicationEditViewModel
import app.reminder.IntervalType
import app.util.applyExpanded
import app.util.showNumberPicker
import org.threeten.bp.Duration

import com.solnevio.TakeYourPills.R

import unnamed.ViewModelSupplier

class EditMedicationDosageView : CardView {

    /**
     * Resolved on first access, which is the first read inside initView from either constructor.
     */
    private val viewModel: MedicationEditViewModel by lazy(ViewModelSupplier(1, this))

    constructor(context: Context) : super(context, null) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, R.layout.view_edit_medication_dosage, this)

        // Max 24 hour dose listener
        findViewById<CheckBox>(R.id.fragment_edit_medication_maximum_24_hour_dose).setOnClickListener(
            ClickActionListener(0, this)
        )

        // Dose interval listener
        findViewById<CheckBox>(R.id.fragment_edit_medication_dose_interval).setOnClickListener(
            ClickActionListener(1, this)
        )

        // Done before any dialog reopens, so the checkboxes start out matching the stored
        // dosageCount and intervalHours.
        refreshDoseDisplay()

        // Sets the starting expanded state from the view model, using the same details and icon
        // views as the header listener; this call passes false as the last argument, while the
        // header click passes true.
        applyExpanded(viewModel.isReminderEnabled, findViewById<ConstraintLayout>(R.id.fragment_edit_medication_dosage_details), findViewById<ImageView>(R.id.fragment_edit_medication_dosage_header_icon), false)
        findViewById<ConstraintLayout>(R.id.fragment_edit_medication_dosage_header).setOnClickListener(ClickActionListener(2, this))

        // Reopen the dialogs that the view model marks as open
        if (viewModel.isSaved) {
            // isSaved is true only between showMaxDoseDialog and its dismiss, so true here means
            // that picker was open; because tempTimes is kept, it reopens at the last selected
            // value.
            showMaxDoseDialog()
        }
        if (viewModel.isLoading) {
            showIntervalDialog()
        }
    }

    /**
     * Picks the picker's starting value only when tempDuration is 0. A saved intervalHours wins;
     * otherwise it is derived from the reminder. For example, XTimesADay with trigger times 08:00
     * and 14:00 gives 6, and another frequency with interval 480 gives 480 / 60 = 8. Without a
     * reminder, or with a single trigger time, it is 1.
     */
    fun showIntervalDialog() {
        if (viewModel.tempDuration == 0) {
            val defaultDuration = if (viewModel.hasReminder) {
                if (viewModel.reminder.frequency == IntervalType.XTimesADay) {
                    if (viewModel.reminder.triggerTimes.size > 1) {
                        Duration.between(viewModel.reminder.triggerTimes[0].dateTime, viewModel.reminder.triggerTimes[1].dateTime).toHours().toInt()
                    } else {
                        1
                    }
                } else {
                    viewModel.reminder.interval / 60
                }
            } else {
                1
            }

            viewModel.tempDuration = if (viewModel.medication.intervalHours != 0) {
                viewModel.medication.intervalHours
            } else {
                defaultDuration
            }
        }
        // Marks the interval picker as open so initView reopens it if the view is recreated.
        viewModel.isLoading = true

        // The selection callback only updates tempDuration. tempDuration is not reset on dismiss,
        // so the next opening starts from the last picked value.
        context.showNumberPicker(
            context.getString(R.string.fragment_edit_medication_dose_interval_dialog_title),
            1, 48,
            viewModel.tempDuration,
            context.getString(R.string.fragment_set_reminder_days_dialog_set),
            context.getString(R.string.fragment_set_reminder_days_dialog_cancel),
            { valueSelected ->
                // Callback of number picker
                viewModel.tempDuration = valueSelected
            }
        ) { days ->
            // onDismiss
            viewModel.isLoading = false
            // A null result, such as a cancel, leaves intervalHours unchanged, and
            // refreshDoseDisplay then resets the checkbox to match it.
            days?.let { viewModel.medication.intervalHours = it }
            refreshDoseDisplay()
        }
    }

    fun showMaxDoseDialog() {
        // Same pattern as the interval picker: it starts from the stored dosageCount, or 1 when
        // that is 0.
        if (viewModel.tempTimes == 0) {
            viewModel.tempTimes = if (viewModel.medication.dosageCount == 0) {
                1
            } else {
                viewModel.medication.dosageCount
            }
        }
        viewModel.isSaved = true

        context.showNumberPicker(
            context.getString(R.string.fragment_edit_medication_maximum_24_hour_dose_dialog_title),
            1, 48,
            viewModel.tempTimes,
            context.getString(R.string.fragment_set_reminder_days_dialog_set),
            context.getString(R.string.fragment_set_reminder_days_dialog_cancel),
            { valueSelected ->
                // Callback of number picker
                viewModel.tempTimes = valueSelected
            }
        ) { maximum ->
            // OnDismiss
            viewModel.isSaved = false
            // Only a non-null result is saved. Cancelling after checking a count of 0 leaves it 0,
            // so the refresh unchecks the box again.
            maximum?.let { viewModel.medication.dosageCount = it }
            refreshDoseDisplay()
        }
    }

    /**
     * A value of 0 means the option is off: the checkbox is unchecked with its plain label and the
     * number is hidden. Any nonzero value checks it, switches to the _val label and shows the
     * number.
     */
    fun refreshDoseDisplay() {
        if (viewModel.medication.intervalHours != 0) {
            findViewById<TextView>(R.id.fragment_edit_medication_dose_interval_display).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.fragment_edit_medication_dose_interval_display).text =
                viewModel.medication.intervalHours.toString()
            findViewById<CheckBox>(R.id.fragment_edit_medication_dose_interval).setText(R.string.fragment_edit_medication_dose_interval_val)
            findViewById<CheckBox>(R.id.fragment_edit_medication_dose_interval).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.fragment_edit_medication_dose_interval).setText(R.string.fragment_edit_medication_dose_interval)
            findViewById<CheckBox>(R.id.fragment_edit_medication_dose_interval).isChecked = false
            findViewById<TextView>(R.id.fragment_edit_medication_dose_interval_display).visibility =
                View.GONE
        }

        if (viewModel.medication.dosageCount != 0) {
            findViewById<TextView>(R.id.fragment_edit_medication_maximum_24_hour_dose_display).visibility =
                View.VISIBLE
            findViewById<TextView>(R.id.fragment_edit_medication_maximum_24_hour_dose_display).text =
                viewModel.medication.dosageCount.toString()
            findViewById<CheckBox>(R.id.fragment_edit_medication_maximum_24_hour_dose).setText(R.string.fragment_edit_medication_maximum_24_hour_dose_val)
            findViewById<CheckBox>(R.id.fragment_edit_medication_maximum_24_hour_dose).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.fragment_edit_medication_maximum_24_hour_dose).setText(R.string.fragment_edit_medication_maximum_24_hour_dose)
            findViewById<CheckBox>(R.id.fragment_edit_medication_maximum_24_hour_dose).isChecked = false
            findViewById<TextView>(R.id.fragment_edit_medication_maximum_24_hour_dose_display).visibility =
                View.GONE
        }
    }

    /**
     * actionId chooses the behaviour: 0 is the maximum-dose checkbox, 1 is the interval checkbox
     * and 2 is the header. The CheckBox casts rely on ids 0 and 1 being attached only to
     * checkboxes.
     */
    private class ClickActionListener(private val actionId: Int, private val owner: EditMedicationDosageView) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (actionId) {
                // Max 24 hour dose
                0 -> {
                    // The checked state read here is the one after the click. Checking opens the
                    // picker, and unchecking clears the value to 0 and redraws.
                    if ((v as CheckBox).isChecked) {
                        owner.showMaxDoseDialog()
                    } else {
                        owner.viewModel.medication.dosageCount = 0
                        owner.refreshDoseDisplay()
                    }
                }
                // Dose interval
                1 -> {
                    if ((v as CheckBox).isChecked) {
                        owner.showIntervalDialog()
                    } else {
                        owner.viewModel.medication.intervalHours = 0
                        owner.refreshDoseDisplay()
                    }
                }
                // Header: expand or collapse the details
                2 -> {
                    owner.viewModel.isReminderEnabled = !owner.viewModel.isReminderEnabled
                    owner.applyExpanded(
                        owner.viewModel.isReminderEnabled,
                        owner.findViewById<ConstraintLayout>(R.id.fragment_edit_medication_dosage_details),
                        owner.findViewById<ImageView>(R.id.fragment_edit_medication_dosage_header_icon),
                        true)
                    // Logs 0 when the details are now expanded and 1 when they are collapsed.
                    AnalyticsService.logEventLong(
                        EventName.dosage_expanded,
                        ParamName.new_value,
                        if (owner.viewModel.isReminderEnabled) 0L else 1L
                    )
                }
            }
        }
    }
}
