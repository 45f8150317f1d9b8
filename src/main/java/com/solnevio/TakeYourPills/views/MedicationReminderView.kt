/*
 * Shows one medication's reminder state for a chosen date on a card: icon, title, optional
 * description, last dose, time until the next dose, and a row of chips for that day's doses.
 * Callers set currentDate before calling setMedication, because setMedication reads it for the
 * last-dose and chip decisions and nothing redraws on a date change alone. Each setMedication call
 * rebuilds the chip group. It merges the date's history entries with the schedule's triggers for
 * that date, sorts them, and colours each chip as taken, late or upcoming. The card is handed to
 * the menu and chip listeners, and its onDateTimeSet records a dose through the hosting activity.
 */
package com.solnevio.TakeYourPills.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.history.DateTimeSetListener
import app.listeners.MedicationSortComparator
import app.listeners.ReminderChipClickListener
import app.listeners.ReminderMoreMenuListener
import app.medication.data.HistoryTriggerTime
import app.medication.data.MedicationTakenAction
import app.medication.data.ShapeResources
import app.ratedialog.formatDateTimeShort
import app.ratedialog.WeekDays
import app.reminder.Medication
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.jetbrains.anko.AnkoLogger
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.format.DateTimeFormatter

class MedicationReminderView : CardView, AnkoLogger, DateTimeSetListener {

    @JvmField var currentDate: LocalDate = LocalDate.now()

    constructor(context: Context) : super(context, null) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this card as root attaches the layout to the card and returns the card
        // itself, so the layout params set below apply to the card.
        val view = View.inflate(context, R.layout.view_med_reminder, this)

        val layoutParams =
            ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        // The same halfPadding margin is applied on all four sides.
        val margin = view.resources.getDimension(R.dimen.halfPadding).toInt()
        layoutParams.setMargins(margin, margin, margin, margin)

        val elevation = view.resources.getDimension(R.dimen.cardElevation)
        this.cardElevation = elevation
        // The corner radius reuses the elevation dimension rather than a separate value.
        radius = elevation
        view.layoutParams = layoutParams
    }

    /**
     * The view must be created with a FragmentActivity context; any other context makes this cast
     * throw.
     */
    private val activity: FragmentActivity
        get() {
            return this.context as FragmentActivity
        }

    companion object {
        /**
         * Static accessor so Java code and listeners can reach the private activity of a given
         * card.
         */
        @JvmStatic fun getActivityFrom(view: MedicationReminderView): FragmentActivity = view.activity
    }

    /**
     * Recording is delegated to the action object, which gets the hosting activity and the date
     * and time the user picked.
     */
    override fun onDateTimeSet(logPreviousEventArgs: MedicationTakenAction, dateTime: LocalDateTime) {
        logPreviousEventArgs.recordTaken(activity, dateTime)
    }

    /**
     * Only stores the date; the card shows it once setMedication runs again.
     */
    fun setDate(date: LocalDate){
        currentDate = date
    }
    fun setMedication(medication: Medication) {

        val icon = ShapeResources.getShapeImageRes(medication.icon)
        (findViewById<ImageView>(R.id.view_med_reminder_icon)).setImageResource(icon)

        (findViewById<TextView>(R.id.view_med_reminder_title)).text = medication.title

        // A null, empty or whitespace-only description hides the field instead of showing a blank
        // line.
        if (medication.description.isNullOrBlank()) {
            findViewById<TextView>(R.id.view_med_reminder_description).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.view_med_reminder_description).visibility =
                View.VISIBLE
            (findViewById<TextView>(R.id.view_med_reminder_description)).text =
                medication.description
        }

        // The user preference "ShowLastDose" wins; the resource boolean is used only when the
        // preference is unset.
        val showLastDose = App.instance.userPreferencesStore.getBoolean(
            "ShowLastDose", context.resources.getBoolean(
                R.bool.default_show_last_dose
            )
        )
        // The size check guarantees history has a newest (first) entry, so the empty-string fallback is only
        // reached if that entry's dateTime is null.
        if (showLastDose && WeekDays.instance.isToday(currentDate) && medication.history.size >= 1) {

            findViewById<TextView>(R.id.view_med_reminder_last_taken).visibility =
                View.VISIBLE
            (findViewById<TextView>(R.id.view_med_reminder_last_taken)).text =
                context.getString(R.string.medication_last_dose, medication.history.firstOrNull()?.dateTime?.let {
                    // Strings come from the application context, so they follow the app's
                    // resources rather than this view's themed context.
                    App.instance.applicationContext.run {
                        // A dose from today or yesterday shows a relative label with a short time;
                        // anything older shows only a weekday, day, month and year, with no time.
                        when {
                            WeekDays.instance.isToday(it.toLocalDate()) -> getString(
                                R.string.today_at,
                                WeekDays.instance.formatDateTimeShort(it)
                            )
                            // Yesterday is measured from the system clock, not from currentDate.
                            it.toLocalDate().isEqual(LocalDate.now().minusDays(1)) -> getString(
                                R.string.yesterday_at,
                                WeekDays.instance.formatDateTimeShort(it)
                            )
                            else -> DateTimeFormatter.ofPattern("EEE, d MMM yyyy").format(it)
                        }
                    }
                } ?: "")

        } else {
            findViewById<TextView>(R.id.view_med_reminder_last_taken).visibility = View.GONE
        }


        // A null or negative duration yields null and hides the field. For example, 135 minutes
        // gives hours 2 and minutes 135 % 60 = 15, 45 minutes uses the minutes-only string, and 30
        // seconds gives the less-than-a-minute string.
        val timeUntilNextDose =
            medication.nextDueAfter()?.takeIf { !it.isNegative }?.run {
                if (toMinutes() < 1) {
                    resources.getString(R.string.view_med_reminder_time_remaining_lessThanAMinute)
                } else {
                    if (toHours() > 0) {
                        resources.getString(
                            R.string.view_med_reminder_time_hours_minutes,
                            toHours(),
                            toMinutes() % 60
                        )
                    } else {
                        resources.getString(
                            R.string.view_med_reminder_time_minutes,
                            toMinutes()
                        )
                    }
                }
            }

        // Null from the chain above counts as blank, so the field is hidden then too.
        if (timeUntilNextDose.isNullOrBlank()) {
            findViewById<TextView>(R.id.view_med_reminder_time_until_next_dose).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.view_med_reminder_time_until_next_dose).visibility =
                View.VISIBLE
            (findViewById<TextView>(R.id.view_med_reminder_time_until_next_dose)).text =
                timeUntilNextDose
        }

        // The menu listener receives this card twice along with the medication, replaced on every
        // setMedication call.
        findViewById<MaterialButton>(R.id.view_med_reminder_more).setOnClickListener(
            ReminderMoreMenuListener(
                this,
                this,
                medication
            )
        )


        // Clearing first keeps repeated setMedication calls from stacking duplicate chips.
        findViewById<ChipGroup>(R.id.view_med_reminder_reminders_group).removeAllViews()

        // The colours are resolved once and reused for every chip and passed to each chip's click
        // listener.
        val takenColor = ContextCompat.getColor(context, R.color.chipTakenTint)
        val lateColor = ContextCompat.getColor(context, R.color.chipLateTint)
        val upcomingColor = ContextCompat.getColor(context, R.color.chipUpcomingTint)

        // Null when the medication has no schedule; every history item then has no matching
        // trigger.
        val dailyReminders = medication.schedule?.triggersOn(currentDate)
        // Each history entry on currentDate is paired with the trigger whose id equals its
        // triggerTimeGuid. It gets no trigger if it has no guid, there is no schedule, or no
        // trigger matches.
        medication.history
            .filter { WeekDays.instance.isOnDate(it.dateTime, currentDate) }
            .map { historyItem ->
                HistoryTriggerTime(
                    historyItem,
                    if (historyItem.triggerTimeGuid == null || dailyReminders == null) null else dailyReminders.firstOrNull { it.id == historyItem.triggerTimeGuid }
                )
            }.toMutableList().also {
                // Scheduled triggers without a matching history entry get their own chip
                if (dailyReminders != null) {
                    for (trigger in dailyReminders) {
                        // Triggers already paired with a history entry are skipped. For example,
                        // with triggers at 08:00 and 20:00 and one dose linked to 08:00, the list
                        // ends as (dose, 08:00) and (no dose, 20:00).
                        if (it.firstOrNull { item -> item.triggerTime == trigger } == null) {
                            it.add(
                                HistoryTriggerTime(
                                    null,
                                    trigger
                                )
                            )
                        }
                    }
                }
            }
            .sortedWith(MedicationSortComparator())
            .forEach { item ->
                val chip =
                    Chip(
                        ContextThemeWrapper(
                            context,
                            R.style.Widget_MaterialComponents_Chip_Choice
                        ), null
                    ).apply {
                        // halfPadding sets both the icon start and text start padding, and the gap
                        // after the icon is zero.
                        resources.getDimension(R.dimen.halfPadding).also {
                            iconStartPadding = it
                            iconEndPadding = 0f
                            textStartPadding = it
                        }

                        // The tag carries the merged item so code holding only the chip can
                        // recover which dose it stands for.
                        tag = item
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            this.resources.getDimension(R.dimen.text_small)
                        )
                        chipIconSize = this.resources.getDimension(R.dimen.chip_icon_size)

                        val trigger = item.triggerTime
                        val taken = item.history

                        // A trigger with a matching dose is shown as taken, with the dose's own
                        // time rather than the scheduled time.
                        if (trigger != null && taken != null) {

                            text =
                                WeekDays.instance.formatDateTimeShort(taken.dateTime)

                            chipBackgroundColor = ColorStateList.valueOf(takenColor)
                            chipIcon = context.getDrawable(R.drawable.ic_check_black_16dp)
                            chipIconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
                            setTextColor(0xFFFFFFFF.toInt())

                        } else if (trigger != null) {
                            // A trigger counts as upcoming only when currentDate is today and its
                            // time has not passed. On any other date, later ones included, an
                            // untaken trigger is shown as late.
                            val isUpcoming = trigger.localTime >= LocalTime.now() && WeekDays.instance.isToday(currentDate)

                            if (!isUpcoming) {

                                text =
                                    WeekDays.instance.formatDateTimeShort(trigger.dateTime)


                                // Late chips use white text and icon on the late tint.
                                chipBackgroundColor = ColorStateList.valueOf(lateColor)
                                chipIcon = context.getDrawable(R.drawable.ic_siren_black_16dp)
                                chipIconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
                                setTextColor(0xFFFFFFFF.toInt())
                            } else {
                                text =
                                    WeekDays.instance.formatDateTimeShort(trigger.dateTime)

                                chipBackgroundColor = ColorStateList.valueOf(upcomingColor)
                                chipIcon =
                                    context.getDrawable(R.drawable.ic_stopwatch_gray_16dp)
                                // Upcoming chips use the chipUpcoming colour for text and icon
                                // instead of white.
                                val frc = R.color.chipUpcoming.run {
                                    ContextCompat.getColor(context, this)
                                }
                                chipIconTint = ColorStateList.valueOf(frc)
                                setTextColor(frc)
                            }
                        }
                        // A dose with no matching trigger, such as one logged outside the
                        // schedule, is shown as taken but with a different icon from a scheduled
                        // dose.
                        if (taken != null && trigger == null) {
                            text = WeekDays.instance.formatDateTimeShort(taken.dateTime)
                            chipBackgroundColor = ColorStateList.valueOf(takenColor)
                            chipIcon =
                                context.getDrawable(R.drawable.ic_playlist_add_check_white_16dp)
                            chipIconTint = ColorStateList.valueOf(0xFFFFFFFF.toInt())
                            setTextColor(0xFFFFFFFF.toInt())
                        }
                        // The click listener gets the chip, this card in two roles, the item, all
                        // three colours and the medication.
                        setOnClickListener(

                            ReminderChipClickListener(
                                this,
                                this@MedicationReminderView,
                                item,
                                takenColor,
                                lateColor,
                                upcomingColor,
                                this@MedicationReminderView,
                                medication

                            )
                        )

                    }
                (findViewById<ChipGroup>(R.id.view_med_reminder_reminders_group)).addView(chip)
            }
    }

}
