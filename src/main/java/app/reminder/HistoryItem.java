/*
 * A value record of a date-time with an optional triggerTimeGuid string, compared and hashed on
 * both fields.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;

public final class HistoryItem {
    public LocalDateTime dateTime;
    public String triggerTimeGuid;

    public HistoryItem(LocalDateTime dateTime, String triggerTimeGuid) {
        // Only dateTime is checked here, and triggerTimeGuid may be null.
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        this.dateTime = dateTime;
        this.triggerTimeGuid = triggerTimeGuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HistoryItem) {
                HistoryItem history = (HistoryItem) obj;
                // Intrinsics.areEqual treats two nulls as equal, so items whose triggerTimeGuid is
                // null match on dateTime alone.
                if (Intrinsics.areEqual(this.dateTime, history.dateTime) && Intrinsics.areEqual(this.triggerTimeGuid, history.triggerTimeGuid)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        LocalDateTime dateTime = this.dateTime;
        int i = 0;
        // Null fields add 0, and the dateTime hash is multiplied by 31 before the triggerTimeGuid
        // hash is added, so swapping values between the fields changes the result.
        int hashCode = (dateTime != null ? dateTime.hashCode() : 0) * 31;
        String str = this.triggerTimeGuid;
        if (str != null) {
            i = str.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("History(dateTime=");
        sb.append(this.dateTime);
        sb.append(", triggerTimeGuid=");
        return sb.append(this.triggerTimeGuid).append(")").toString();
    }
}
