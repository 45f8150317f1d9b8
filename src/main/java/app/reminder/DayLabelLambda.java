package app.reminder;

import app.ratedialog.WeekDays;

import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Maps a day label to its displayName for joining the selected days. It holds no state, hence one
 * shared INSTANCE.
 */
public final class DayLabelLambda extends Lambda implements Function1<WeekDays.DayLabel, CharSequence> {
    public static final DayLabelLambda INSTANCE = new DayLabelLambda();

    @Override
    public CharSequence invoke(WeekDays.DayLabel it) {
        Intrinsics.e(it, "it");
        return it.displayName;
    }

    public DayLabelLambda() {
        super(1);
    }
}
