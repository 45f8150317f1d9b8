package app.history;

import c.f.a.e;

import java.util.Comparator;

/**
 * Orders entries by date, newest first.
 */
public final class DateDescendingComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        // Elements must be MedicationLog.Entry despite the generic type; anything else throws
        // ClassCastException.
        return e.f(((MedicationLog.Entry) second).dateTime, ((MedicationLog.Entry) first).dateTime);
    }
}
