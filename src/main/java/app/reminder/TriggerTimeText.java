/*
 * Turns a trigger time into short date-time text through the shared WeekDays formatter. Its invoke
 * matches TriggerTimeLabel's exactly, and INSTANCE is the one shared copy.
 */
package app.reminder;

import app.ratedialog.WeekDays;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TriggerTimeText extends Lambda<CharSequence> implements Function1<TriggerTime, CharSequence> {

    public static final TriggerTimeText INSTANCE = new TriggerTimeText();

    public TriggerTimeText() {
        super(1);
    }

    @Override
    public CharSequence invoke(TriggerTime it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return WeekDays.instance.formatDateTimeShort(it.dateTime);
    }
}
