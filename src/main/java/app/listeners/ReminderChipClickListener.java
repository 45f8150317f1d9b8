package app.listeners;

import g.b.i.o0;

/**
 * A {@link android.view.View.OnClickListener} implementation which handles
 * click events for a {@link com.google.android.material.chip.Chip} owned by a
 * {@link com.solnevio.TakeYourPills.views.MedicationReminderView} object.
 */
public final class ReminderChipClickListener implements android.view.View.OnClickListener {
    public final com.google.android.material.chip.Chip chip;
    public final com.solnevio.TakeYourPills.views.MedicationReminderView reminderView;
    public final app.medication.data.HistoryTriggerTime medication;
    public final com.solnevio.TakeYourPills.views.MedicationReminderView anchorView;
    public final app.reminder.Medication pillRepository;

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
        final o0 menu;
        // The menu depends on whether this dose already has a history entry. The mode passed below
        // must match the switch in ReminderMenuListener.
        if (medication.history == null) {
            menu = new o0(
                    com.solnevio.TakeYourPills.views.MedicationReminderView
                            .getActivityFrom(reminderView), view);
            // The string resource id doubles as the item id, and ReminderMenuListener switches on
            // those same R.string values.
            menu.a.a(0, com.solnevio.TakeYourPills.R.string.reminder_popup_take_on_time, 0,
                    chip.getResources().getString(
                            com.solnevio.TakeYourPills.R.string.reminder_popup_take_on_time));

            app.ratedialog.WeekDays instance = app.ratedialog.WeekDays.INSTANCE;
            k.b.a.f_2 date = reminderView.currentDate;
            // Take now is offered only when the shown date is before today, as decided by
            // WeekDays.isDateBeforeToday.
            if (instance.isDateBeforeToday(date)) {
                menu.a.a(0, com.solnevio.TakeYourPills.R.string.reminder_popup_take_now, 0,
                    chip.getResources().getString(
                    com.solnevio.TakeYourPills.R.string.reminder_popup_take_now));
            }

            // Menu item - log previous
            menu.a.a(0, com.solnevio.TakeYourPills.R.string.reminder_popup_log_previous, 0,
                chip.getResources().getString(
                com.solnevio.TakeYourPills.R.string.reminder_popup_log_previous));
            // Mode 0 handles take on time, take now and log previous.
            menu.d = new ReminderMenuListener(0, this);
        } else {
            menu = new o0(
                com.solnevio.TakeYourPills.views.MedicationReminderView
                    .getActivityFrom(reminderView), view);
            // Add edit time
            menu.a.a(0, com.solnevio.TakeYourPills.R.string.reminder_popup_edit_time, 0,
                chip.getResources().getString(
                com.solnevio.TakeYourPills.R.string.reminder_popup_edit_time));
            // Add untake menu item
            menu.a.a(0, com.solnevio.TakeYourPills.R.string.reminder_popup_un_take, 0,
                    chip.getResources().getString(
                    com.solnevio.TakeYourPills.R.string.reminder_popup_un_take));
            // Mode 1 is used only when history is non-null, which the edit-time branch of
            // ReminderMenuListener relies on.
            menu.d = new ReminderMenuListener(1, this);
        }
        menu.a();
    }
}
