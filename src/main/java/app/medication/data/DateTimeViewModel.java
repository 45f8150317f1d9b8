package app.medication.data;

import kotlin.jvm.internal.Intrinsics;

public final class DateTimeViewModel extends g.p.a0 {

    public boolean firstLoad;

    public k.b.a.g_2 dateTime;

    public MedicationTakenAction takenAction;

    /**
     * Fails with an exception when read before setDateTime; it never returns null.
     */
    public final k.b.a.g_2 getDateTime() {
        k.b.a.g_2 dateTime = this.dateTime;
        if (dateTime != null) {
            return dateTime;
        }
        Intrinsics.throwUninitializedPropertyAccessException("dateTime");
        throw null;
    }

    public final void setDateTime(k.b.a.g_2 localDateTime) {
        Intrinsics.checkNotNullParameter(localDateTime, "<set-?>");
        this.dateTime = localDateTime;
    }

    /**
     * firstLoad starts true; dateTime stays unset.
     */
    public DateTimeViewModel() {
        this.firstLoad = true;
    }
}
