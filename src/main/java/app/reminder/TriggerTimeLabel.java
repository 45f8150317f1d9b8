package app.reminder;

import app.ratedialog.WeekDays;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

/**
 * Maps a trigger time to its short date-time text. The output is identical to TriggerTimeText.
 */
public final class TriggerTimeLabel extends Lambda<CharSequence> implements Function1<TriggerTime, CharSequence> {

    public static final TriggerTimeLabel INSTANCE = new TriggerTimeLabel();

    public TriggerTimeLabel() {
        super(1);
    }

    @Override
    public CharSequence invoke(TriggerTime it) {
        Intrinsics.e(it, "it");
        return WeekDays.instance.formatDateTimeShort(it.dateTime);
    }
}
