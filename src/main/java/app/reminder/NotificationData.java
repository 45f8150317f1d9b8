package app.reminder;

import i.w.c.Intrinsics;

/**
 * An immutable value for one scheduled notification. Equality covers all five fields, so the same
 * trigger with another time or alarmVersion counts as a different notification.
 */
public final class NotificationData {
    public final String alarmVersion;
    public final String medicationId;
    public final String profileId;
    public final k.b.a.g_2 time;
    public final String triggerTimeId;

    /**
     * alarmVersion is the only unchecked argument and may be null. hashCode counts it as 0 then.
     */
    public NotificationData(String triggerTimeId, String medicationId, String profileId, String alarmVersion, k.b.a.g_2 time) {
        Intrinsics.e(triggerTimeId, "triggerTimeId");
        Intrinsics.e(medicationId, "medicationId");
        Intrinsics.e(profileId, "profileId");
        Intrinsics.e(time, "time");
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
                if (Intrinsics.a(this.triggerTimeId, notificationData.triggerTimeId) && Intrinsics.a(this.medicationId, notificationData.medicationId) && Intrinsics.a(this.profileId, notificationData.profileId) && Intrinsics.a(this.alarmVersion, notificationData.alarmVersion) && Intrinsics.a(this.time, notificationData.time)) {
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
        // The hash is (((a * 31 + b) * 31 + c) * 31 + d) * 31 + e over the fields in order.
        // Example: if every field hash is 1, the result is 923521 + 29791 + 961 + 31 + 1 = 954305.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.medicationId;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.profileId;
        int hashCode3 = (hashCode2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.alarmVersion;
        int hashCode4 = (hashCode3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        k.b.a.g_2 time = this.time;
        if (time != null) {
            i = time.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public String toString() {
        // The printed label is "Notification", not the class name.
        StringBuilder sb = c.b.a.a.a.p("Notification(triggerTimeId=");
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
