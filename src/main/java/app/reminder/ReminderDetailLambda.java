package app.reminder;

import i.Unit;
import i.w.b.Function1;
import i.w.c.Intrinsics;
import i.w.c.Lambda;

import app.errors.ParamName;

/**
 * Fills the analytics event with one reminder's details. Every value is sent as a string except
 * the duration.
 */
public final class ReminderDetailLambda extends Lambda implements Function1<c.d.d.j.b.b, Unit> {
    public final Reminder medication;

    @Override
    public Unit invoke(c.d.d.j.b.b receiver) {
        Intrinsics.e(receiver, "$receiver");
        receiver.b(ParamName.item_alarm_type.toString(), this.medication.notificationType.toString());
        // Mask 1 forces short day names, overriding the false passed before it.
        receiver.b(ParamName.item_days.toString(), DaysOfWeek.formatDays(this.medication.triggerDays, false, 1));
        receiver.b(ParamName.item_has_duration.toString(), String.valueOf(this.medication.endDate != null));
        k.b.a.f_2 end = this.medication.endDate;
        // The duration is added only when an end date exists. item_has_duration tells the two
        // cases apart.
        if (end != null) {
            receiver.a(ParamName.item_duration.toString(), k.b.a.d.d(this.medication.startDate.E(), end.E()).r());
        }
        receiver.b(ParamName.item_frequency.toString(), this.medication.frequency.toString());
        receiver.b(ParamName.item_reminder_times_count.toString(), String.valueOf(this.medication.triggerTimes.size()));
        return Unit.INSTANCE;
    }

    public ReminderDetailLambda(Medication owner, Reminder medication, i.w.c.q ref) {
        super(1);
        this.medication = medication;
    }
}
