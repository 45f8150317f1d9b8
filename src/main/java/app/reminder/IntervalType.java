/*
 * Lists two interval kinds, each carrying a fixed int value of 0 or 1, and exposes a shared
 * companion object with no members.
 */
package app.reminder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum IntervalType {
  XTimesADay(0),
  EveryXHours(1);

  public final int value;

  IntervalType(int value) {
    this.value = value;
  }

  public static final Companion companion = new Companion(null);

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }
  }
}
