/*
 * Holds the database helper for notification data and turns one Notifications row into a
 * NotificationData.
 */
package app.util;

import android.database.Cursor;

import app.ratedialog.WeekDays;
import app.reminder.NotificationData;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationDao extends ErrorLoggingBase {
    public final MedicationDbHelper databaseHelper;

    public NotificationDao(MedicationDbHelper databaseHelper) {
        Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Columns are looked up by name, so the cursor must select TriggerTimeId, MedicationId,
     * ProfileId, AlarmVersion and Time. Time is read as a long and turned into a date-time by
     * WeekDays.instantToDateTime.
     */
    public final static NotificationData fromCursor(NotificationDao $receiver, Cursor cursor) {
        return new NotificationData(cursor.getString(cursor.getColumnIndex("TriggerTimeId")), cursor.getString(cursor.getColumnIndex("MedicationId")), cursor.getString(cursor.getColumnIndex("ProfileId")), cursor.getString(cursor.getColumnIndex("AlarmVersion")), WeekDays.instance.instantToDateTime(cursor.getLong(cursor.getColumnIndex("Time"))));
    }
}
