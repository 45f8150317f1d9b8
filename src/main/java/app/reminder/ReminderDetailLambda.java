/*
 * Fills a Firebase analytics parameter block with details of one Reminder: its alarm type, the
 * selected days, whether and how long it runs, its frequency and the number of trigger times.
 */
package app.reminder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.errors.ParamName;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import kotlin.jvm.internal.Ref;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;

public final class ReminderDetailLambda extends Lambda<Unit> implements Function1<ParametersBuilder, Unit> {
    public final Reminder medication;

    @Override
    public Unit invoke(ParametersBuilder receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        receiver.param(ParamName.item_alarm_type.toString(), this.medication.notificationType.toString());
        // Mask 1 forces short day names, whatever the false argument says.
        receiver.param(ParamName.item_days.toString(), DaysOfWeek.formatDays(this.medication.triggerDays, false, 1));
        receiver.param(ParamName.item_has_duration.toString(), String.valueOf(this.medication.endDate != null));
        LocalDate end = this.medication.endDate;
        if (end != null) {
            // The length is counted in whole days between the start of day of both dates, so an
            // end three days after the start gives 3. It is passed as a long, and only when
            // endDate is set.
            receiver.param(ParamName.item_duration.toString(), Duration.between(this.medication.startDate.atStartOfDay(), end.atStartOfDay()).toDays());
        }
        receiver.param(ParamName.item_frequency.toString(), this.medication.frequency.toString());
        receiver.param(ParamName.item_reminder_times_count.toString(), String.valueOf(this.medication.triggerTimes.size()));
        return Unit.INSTANCE;
    }

    public ReminderDetailLambda(Medication owner, Reminder medication, Ref.ObjectRef ref) {
        super(1);
        this.medication = medication;
    }
}
