/*
 * Chip click handler that builds a popup menu for one reminder chip and hands clicks on it to
 * ReminderMenuListener. A dose with no history entry gets the take-on-time, take-now and
 * log-previous items (mode 0); a dose already taken gets the edit-time and un-take items (mode 1).
 * Item ids are string resource ids, which is what ReminderMenuListener switches on, and the same
 * resource also supplies each item's title. ReminderMenuListener reads this listener's fields
 * back, so they must stay set for as long as the menu can be clicked.
 */
package app.listeners;

import androidx.appcompat.widget.PopupMenu;

/**
 * A {@link android.view.View.OnClickListener} implementation which handles
 * click events for a {@link com.google.android.material.chip.Chip} owned by a
 * {@link com.solnevio.TakeYourPills.views.MedicationReminderView} object.
 */
public final class ReminderChipClickListener implements android.view.View.OnClickListener {
    public final com.google.android.material.chip.Chip chip;
    public final com.solnevio.TakeYourPills.views.MedicationReminderView reminderView;
    /**
     * Holds the trigger time and, once the dose is taken, its history entry; its history decides
     * which menu is built.
     */
    public final app.medication.data.HistoryTriggerTime medication;
    /**
     * Used to find the hosting fragment and as the listener for dialogs opened from the menu.
     */
    public final com.solnevio.TakeYourPills.views.MedicationReminderView anchorView;
    public final app.reminder.Medication pillRepository;

    /**
     * Only chip, reminderView, medication, anchorView and pillRepository are kept; the three int
     * arguments are not stored.
     */
    public ReminderChipClickListener(com.google.android.material.chip.Chip chip,
                                     com.solnevio.TakeYourPills.views.MedicationReminderView reminderView,
                                     app.medication.data.HistoryTriggerTime medication, int id,
                                     int anchorPadding, int spacing,
                                     com.solnevio.TakeYourPills.views.MedicationReminderView anchorView,
                                     app.reminder.Medication pillRepository) {
        this.chip = chip;
        this.reminderView = reminderView;
        this.medication = medication;
        this.anchorView = anchorView;
        this.pillRepository = pillRepository;
    }

    @Override
    public final void onClick(final android.view.View view) {
        final PopupMenu menu;
        // A null history means the dose has not been taken yet.
        if (medication.history == null) {
            menu = new PopupMenu(
                    com.solnevio.TakeYourPills.views.MedicationReminderView
                            .getActivityFrom(reminderView), view);
            // All items use order 0, so they appear in the order they are added.
            menu.getMenu().add(0, com.solnevio.TakeYourPills.R.string.reminder_popup_take_on_time, 0,
                    chip.getResources().getString(
                            com.solnevio.TakeYourPills.R.string.reminder_popup_take_on_time));

            app.ratedialog.WeekDays instance = app.ratedialog.WeekDays.INSTANCE;
            org.threeten.bp.LocalDate date = reminderView.currentDate;
            // Take now is offered only when the shown date is today.
            if (instance.isToday(date)) {
                menu.getMenu().add(0, com.solnevio.TakeYourPills.R.string.reminder_popup_take_now, 0,
                    chip.getResources().getString(
                    com.solnevio.TakeYourPills.R.string.reminder_popup_take_now));
            }

            // Menu item - log previous
            menu.getMenu().add(0, com.solnevio.TakeYourPills.R.string.reminder_popup_log_previous, 0,
                chip.getResources().getString(
                com.solnevio.TakeYourPills.R.string.reminder_popup_log_previous));
            // Mode 0 selects the not-yet-taken branch in ReminderMenuListener.
            menu.setOnMenuItemClickListener(new ReminderMenuListener(0, this));
        } else {
            menu = new PopupMenu(
                com.solnevio.TakeYourPills.views.MedicationReminderView
                    .getActivityFrom(reminderView), view);
            // Add edit time
            menu.getMenu().add(0, com.solnevio.TakeYourPills.R.string.reminder_popup_edit_time, 0,
                chip.getResources().getString(
                com.solnevio.TakeYourPills.R.string.reminder_popup_edit_time));
            // Add untake menu item
            menu.getMenu().add(0, com.solnevio.TakeYourPills.R.string.reminder_popup_un_take, 0,
                    chip.getResources().getString(
                    com.solnevio.TakeYourPills.R.string.reminder_popup_un_take));
            // Mode 1 selects the taken-dose branch, where every item other than edit time deletes
            // the history entry.
            menu.setOnMenuItemClickListener(new ReminderMenuListener(1, this));
        }
        menu.show();
    }
}
