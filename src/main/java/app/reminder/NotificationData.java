/*
 * An immutable value holding three string ids (trigger time, medication and profile), an optional
 * alarmVersion and a time. Equality and hashing cover all five fields in the same order.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;

public final class NotificationData {
    public final String alarmVersion;
    public final String medicationId;
    public final String profileId;
    public final LocalDateTime time;
    public final String triggerTimeId;

    public NotificationData(String triggerTimeId, String medicationId, String profileId, String alarmVersion, LocalDateTime time) {
        // Every argument except alarmVersion must be non-null, and a null throws a
        // NullPointerException naming the parameter.
        Intrinsics.checkNotNullParameter(triggerTimeId, "triggerTimeId");
        Intrinsics.checkNotNullParameter(medicationId, "medicationId");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(time, "time");
        this.triggerTimeId = triggerTimeId;
        this.medicationId = medicationId;
        this.profileId = profileId;
        this.alarmVersion = alarmVersion;
        this.time = time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NotificationData) {
                NotificationData notificationData = (NotificationData) obj;
                // alarmVersion is compared with null-aware equality, so two values with null
                // versions and otherwise equal fields are equal.
                if (Intrinsics.areEqual(this.triggerTimeId, notificationData.triggerTimeId) && Intrinsics.areEqual(this.medicationId, notificationData.medicationId) && Intrinsics.areEqual(this.profileId, notificationData.profileId) && Intrinsics.areEqual(this.alarmVersion, notificationData.alarmVersion) && Intrinsics.areEqual(this.time, notificationData.time)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.triggerTimeId;
        int i = 0;
        // Each step multiplies by 31 and adds the next field's hash, with null giving 0. The
        // fields are final and checked, so only alarmVersion can be null here.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.medicationId;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.profileId;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.alarmVersion;
        int hashCode4 = (hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        LocalDateTime time = this.time;
        if (time != null) {
            i = time.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public String toString() {
        // Every field is printed, and a null alarmVersion appears as "null".
        StringBuilder sb = new StringBuilder("Notification(triggerTimeId=");
        sb.append(this.triggerTimeId);
        sb.append(", medicationId=");
        sb.append(this.medicationId);
        sb.append(", profileId=");
        sb.append(this.profileId);
        sb.append(", alarmVersion=");
        sb.append(this.alarmVersion);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(")");
        return sb.toString();
    }
}
