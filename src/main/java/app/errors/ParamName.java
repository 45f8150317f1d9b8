/*
 * Through toString, the constant names serve as parameter keys of analytics events, such as
 * item_name.
 */
package app.errors;

public enum ParamName {
    item_id,
    item_name,
    item_max24HourDose,
    item_min_inverval_between_doses,
    value,
    count,
    item_alarm_type,
    item_days,
    item_has_duration,
    item_duration,
    item_frequency,
    item_reminder_times_count,
    item_from_reminder,
    version,
    event_type,
    new_value,
    note_mood,
    note_hasText
}
