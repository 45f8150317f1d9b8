/*
 * Names the analytics events the app sends. AnalyticsService passes each constant's toString, its
 * declared name, as the Firebase event name, so renaming or removing a constant changes or ends
 * that event in reports.
 */
package app.errors;

public enum EventName {
    new_medication,
    edit_medication,
    delete_medication,
    dosage_expanded,
    medications_total_count,
    new_reminder,
    edit_reminder,
    delete_reminder,
    switch_profile,
    new_profile,
    edit_profile,
    delete_profile,
    take_now,
    log_previous,
    reminder_history_delete,
    notification_clicked,
    notification_received,
    boot_completed_received,
    package_replaced_received,
    create_notification_channel,
    delete_notification_channel,
    register_all_alarms,
    rate_dialog,
    send_email,
    export,
    share,
    no_medications_shown,
    no_medications_yes,
    no_medications_no,
    display_greetings,
    display_greetings_yes,
    display_greetings_no,
    snooze_duration_changed,
    show_last_dose_changed,
    note_dialog_shown,
    note_added,
    note_updated
}
