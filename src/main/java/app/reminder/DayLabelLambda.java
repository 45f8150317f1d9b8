/*
 * Maps a WeekDays.DayLabel to its displayName, and is passed to joinToString in
 * DaysOfWeek.formatDays to turn the selected days into text.
 */
package app.reminder;

import app.ratedialog.WeekDays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DayLabelLambda extends Lambda<CharSequence> implements Function1<WeekDays.DayLabel, CharSequence> {
    /**
     * It holds no state, so one shared instance serves every call.
     */
    public static final DayLabelLambda INSTANCE = new DayLabelLambda();

    @Override
    public CharSequence invoke(WeekDays.DayLabel it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.displayName;
    }

    public DayLabelLambda() {
        super(1);
    }
}
