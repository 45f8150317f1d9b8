/*
 * Turns a trigger time into short date-time text through the shared WeekDays formatter, as a
 * one-argument function with a single shared INSTANCE, and rejects a null argument.
 */
package app.reminder;

import app.ratedialog.WeekDays;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TriggerTimeLabel extends Lambda<CharSequence> implements Function1<TriggerTime, CharSequence> {

    public static final TriggerTimeLabel INSTANCE = new TriggerTimeLabel();

    public TriggerTimeLabel() {
        super(1);
    }

    @Override
    public CharSequence invoke(TriggerTime it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return WeekDays.instance.formatDateTimeShort(it.dateTime);
    }
}
