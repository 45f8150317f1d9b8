/*
 * A value record of one medication at one time, with its name and an icon string. It implements
 * HasDateTime by returning time, so it can be handled alongside Note by date. Equality and hashing
 * use all four fields.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;

public final class MedicationShort implements HasDateTime {
    public String icon;
    public long medicationId;
    public String medicationName;
    public LocalDateTime time;

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MedicationShort) {
                MedicationShort medicationShort = (MedicationShort) obj;
                // medicationId is compared as a primitive, and the other fields go through
                // Intrinsics.areEqual, which accepts nulls.
                if (this.medicationId == medicationShort.medicationId && Intrinsics.areEqual(this.time, medicationShort.time) && Intrinsics.areEqual(this.medicationName, medicationShort.medicationName) && Intrinsics.areEqual(this.icon, medicationShort.icon)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The fields are folded in constructor order, each partial hash times 31 plus the next
        // field's hash, with null adding 0. For id 1 the first term is Long.hashCode(1) * 31 = 31.
        int hashCode = Long.hashCode(this.medicationId) * 31;
        LocalDateTime time = this.time;
        int i = 0;
        int hashCode2 = (hashCode + (time != null ? time.hashCode() : 0)) * 31;
        String str = this.medicationName;
        int hashCode3 = (hashCode2 + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.icon;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode3 + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MedicationShort(medicationId=");
        sb.append(this.medicationId);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", medicationName=");
        sb.append(this.medicationName);
        sb.append(", icon=");
        return sb.append(this.icon).append(")").toString();
    }

    public MedicationShort(long medicationId, LocalDateTime time, String medicationName, String icon) {
        // All three object arguments must be non-null, and any null throws before a field is
        // assigned.
        Intrinsics.checkNotNullParameter(time, "time");
        Intrinsics.checkNotNullParameter(medicationName, "medicationName");
        Intrinsics.checkNotNullParameter(icon, "icon");
        this.medicationId = medicationId;
        this.time = time;
        this.medicationName = medicationName;
        this.icon = icon;
    }

    @Override
    public LocalDateTime getDateTime() {
        return this.time;
    }
}
