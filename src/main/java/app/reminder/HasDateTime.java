package app.reminder;

/**
 * A common view of MedicationShort and Note, so both can be handled by their date and time.
 */
public interface HasDateTime {
    k.b.a.g_2 getDateTime();
}
