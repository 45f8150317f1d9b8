package app.reminder;

import i.w.c.Intrinsics;

/**
 * Both fields are mutable and both take part in equals and hashCode. Changing one while the item
 * is in a hash set or used as a map key makes it unfindable there.
 */
public final class HistoryItem {
    public k.b.a.g_2 dateTime;
    public String triggerTimeGuid;

    public HistoryItem(k.b.a.g_2 dateTime, String triggerTimeGuid) {
        Intrinsics.e(dateTime, "dateTime");
        this.dateTime = dateTime;
        // triggerTimeGuid is not checked and may be null. hashCode counts it as 0 then.
        this.triggerTimeGuid = triggerTimeGuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HistoryItem) {
                HistoryItem history = (HistoryItem) obj;
                if (Intrinsics.a(this.dateTime, history.dateTime) && Intrinsics.a(this.triggerTimeGuid, history.triggerTimeGuid)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        k.b.a.g_2 dateTime = this.dateTime;
        int i = 0;
        int hashCode = (dateTime != null ? dateTime.hashCode() : 0) * 31;
        String str = this.triggerTimeGuid;
        if (str != null) {
            i = str.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = c.b.a.a.a.p("History(dateTime=");
        sb.append(this.dateTime);
        sb.append(", triggerTimeGuid=");
        return c.b.a.a.a.k(sb, this.triggerTimeGuid, ")");
    }
}
