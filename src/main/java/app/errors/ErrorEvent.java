/*
 * Names the kinds of errors reported through AnalyticsService.logError. Each constant's name is
 * sent unchanged as the Crashlytics event_type value and as the log prefix, so renaming one
 * changes what the reports show.
 */
package app.errors;

public enum ErrorEvent {
    adMob_load_error,
    notification_clicked_error,
    notification_fragment_error,
    notification_received_error,
    notification_save_error,
    notification_recreate_error,
    notification_retrieve_error,
    notification_remove_error,
    rate_dialog_error,
    send_email_error,
    export_error,
    share_error,
    cancel_v1_alarm_error,
    upgrade_error,
    create_db_error,
    timer_error,
    register_all_alarms_error,
    generic_error,
    get_next_trigger_time,
    load_notes_error,
    set_reminder_time_zone_error,
    auto_adjust_time_zone_error,
    timezone_changed_received_error
}
