/*
 * Defines two reminder kinds, each with a fixed int code: Notification is 0 and Alarm is 1, and
 * Companion has no members.
 */
package app.reminder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ReminderKind {
    Notification(0),
    Alarm(1);

    public static final Companion Companion = new Companion(null);
    public final int code;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    ReminderKind(int code) {
        this.code = code;
    }
}
