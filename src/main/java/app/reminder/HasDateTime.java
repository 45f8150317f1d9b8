/*
 * Gives MedicationShort and Note a common accessor for their time field.
 */
package app.reminder;

import org.threeten.bp.LocalDateTime;

public interface HasDateTime {
    LocalDateTime getDateTime();
}
