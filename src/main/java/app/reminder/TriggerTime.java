/*
 * Holds a mutable date-time and a string id that together identify one trigger moment, with
 * equality and hashing over both fields. The copy helpers build new instances. The masked copy
 * picks, for each argument, either the supplied value or the current one, and every construction
 * path rejects a null date-time or id. getLocalTime reduces the stored date-time to its clock
 * time.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import java.util.Objects;

public final class TriggerTime {
  public LocalDateTime dateTime;
  public String id;

  // Bits in mask mark the arguments that take the current value instead
  public static TriggerTime copy$default(TriggerTime triggerTime, LocalDateTime dateTime, String id, int mask) {
    // Example: mask 3 keeps both current fields, while mask 2 takes the supplied date-time and
    // keeps the current id.
    if ((mask & 1) != 0) {
      dateTime = triggerTime.dateTime;
    }
    if ((mask & 2) != 0) {
      id = triggerTime.id;
    }
    Objects.requireNonNull(triggerTime);
    Intrinsics.checkNotNullParameter(dateTime, "dateTime");
    Intrinsics.checkNotNullParameter(id, "id");
    return new TriggerTime(dateTime, id);
  }

  // For Kotlin callers: copy() keeps both fields, copy(dateTime) keeps only the id.
  public final TriggerTime copy() { return new TriggerTime(this.dateTime, this.id); }
  public final TriggerTime copy(LocalDateTime dateTime) { return new TriggerTime(dateTime, this.id); }

  public TriggerTime(
      LocalDateTime dateTime,
      String id
  ) {
    Intrinsics.checkNotNullParameter(dateTime, "dateTime");
    Intrinsics.checkNotNullParameter(id, "id");
    this.dateTime = dateTime;
    this.id = id;
  }

  public final LocalTime getLocalTime() {
    final LocalTime localTime = this.dateTime.toLocalTime();
    Intrinsics.checkNotNullExpressionValue(localTime, "dateTime.toLocalTime()");
    return localTime;
  }

  public final void setDateTime(LocalDateTime dateTime) {
    Intrinsics.checkNotNullParameter(dateTime, "<set-?>");
    this.dateTime = dateTime;
  }

  @Override
  public String toString() {
    return "TriggerTime(dateTime=" + this.dateTime + ", id=" + this.id + ")";
  }

  @Override
  public int hashCode() {
    final LocalDateTime localDateTime = this.dateTime;
    // Combines the fields as 31 * dateTime hash + id hash, using the same two fields that equals
    // compares, and counts a null field as 0.
    int hashCode = (localDateTime != null ? localDateTime.hashCode() : 0) * 31;
    final String str = this.id;
    return hashCode + (str != null ? str.hashCode() : 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof TriggerTime) {
        final TriggerTime triggerTime = (TriggerTime) obj;
        if (Intrinsics.areEqual(this.dateTime, triggerTime.dateTime) && Intrinsics.areEqual(this.id, triggerTime.id)) return true;
      }
      return false;
    }
    return true;
  }
}
