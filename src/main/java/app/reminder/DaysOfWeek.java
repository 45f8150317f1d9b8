/*
 * Stores a set of weekdays as bit flags in one int and answers which days it includes. formatDays
 * filters the WeekDays label list through includesDay and joins the matches into a comma-separated
 * string. nextMatchingDate steps forward one day at a time until includesDay accepts the day.
 * bitFor maps each threeten DayOfWeek to its flag, and every check goes through it.
 */
package app.reminder;

import app.ratedialog.WeekDays;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class DaysOfWeek {
    public int bits;

    // Bit 1 of defaultsMask makes useShortNames fall back to true.
    public static String formatDays(DaysOfWeek days, boolean useShortNames, int defaultsMask) {
        // ReminderDetailLambda passes false with mask 1, so it gets the short labels.
        boolean shortNames = (defaultsMask & 1) != 0 ? true : useShortNames;
        Objects.requireNonNull(days);
        List list;
        if (shortNames) {
            WeekDays weekDays = WeekDays.instance;
            list = (List) WeekDays.shortDayNames.getValue();
        } else {
            WeekDays weekDays = WeekDays.instance;
            list = (List) WeekDays.fullDayNames.getValue();
        }
        // Matches keep the order of the WeekDays list, an empty set yields an empty string, and
        // the limit of -1 joins every match.
        ArrayList arrayList = new ArrayList();
        for (Object next : list) {
            WeekDays.DayLabel dayLabel = (WeekDays.DayLabel) next;
            if (days.includesDay(dayLabel.dayOfWeek)) {
                arrayList.add(next);
            }
        }
        return CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", DayLabelLambda.INSTANCE);
    }

    public final boolean includesDay(DayOfWeek dayOfWeek) {
        Intrinsics.checkNotNullParameter(dayOfWeek, "dayOfWeek");
        int bitFor = bitFor(dayOfWeek);
        // For bits 3, Sunday (1) and Monday (2) are included and Tuesday (4) is not.
        return (this.bits & bitFor) == bitFor;
    }

    // Returns the given date or the first later one whose day is selected.
    public final LocalDateTime nextMatchingDate(LocalDateTime date) {
        Intrinsics.checkNotNullParameter(date, "date");
        // An empty set matches no day, so the loop below would never return, and the date is
        // passed back unchanged instead.
        if (this.bits == 0) {
            return date;
        }
        LocalDateTime result = date;
        while (true) {
            DayOfWeek day = result.getDayOfWeek();
            Intrinsics.checkNotNullExpressionValue(day, "result.dayOfWeek");
            if (includesDay(day)) {
                return result;
            }
            // Only the date advances, and the time of day is kept.
            result = result.plusDays(1L);
            Intrinsics.checkNotNullExpressionValue(result, "result.plusDays(1)");
        }
    }

    public DaysOfWeek(int bits) {
        this.bits = bits;
    }

    // Sunday takes the lowest bit, Monday to Saturday the following ones.
    public final int bitFor(DayOfWeek day) {
        switch (day.ordinal()) {
            case 0:
                return 2;
            case 1:
                return 4;
            case 2:
                return 8;
            case 3:
                return 16;
            case 4:
                return 32;
            case 5:
                return 64;
            case 6:
                return 1;
            default:
                // Unreachable for the seven DayOfWeek values.
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof DaysOfWeek) && this.bits == ((DaysOfWeek) obj).bits) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Objects with equal bits are equal, so the bits alone serve as the hash.
        return this.bits;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DaysOfWeek(bit=");
        sb.append(this.bits);
        sb.append(")");
        return sb.toString();
    }
}
