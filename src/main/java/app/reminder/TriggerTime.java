package app.reminder;

import i.w.c.Intrinsics;
import k.b.a.LocalDateTime;
import k.b.a.LocalTime;

import java.util.Objects;

/**
 * A scheduled reminder time with its id. Equality and hash both depend on both fields.
 */
public final class TriggerTime {
  public LocalDateTime dateTime;
  public String id;

  // Bits in mask mark the arguments that take the current value instead
  public static TriggerTime copy$default(TriggerTime triggerTime, LocalDateTime dateTime, String id, int mask) {
    if ((mask & 1) != 0) {
      dateTime = triggerTime.dateTime;
    }
    if ((mask & 2) != 0) {
      id = triggerTime.id;
    }
    // The null checks run after the mask defaults are applied, so a null argument whose bit is set
    // is replaced before it is checked.
    Objects.requireNonNull(triggerTime);
    Intrinsics.e(dateTime, "dateTime");
    Intrinsics.e(id, "id");
    return new TriggerTime(dateTime, id);
  }

  public TriggerTime(
      LocalDateTime dateTime,
      String id
  ) {
    Intrinsics.e(dateTime, "dateTime");
    Intrinsics.e(id, "id");
    this.dateTime = dateTime;
    this.id = id;
  }

  public final LocalTime getLocalTime() {
    // Returns only the time of day. The date part is dropped.
    final LocalTime localTime = this.dateTime.time;
    Intrinsics.d(localTime, "dateTime.toLocalTime()");
    return localTime;
  }

  public final void setDateTime(LocalDateTime dateTime) {
    Intrinsics.e(dateTime, "<set-?>");
    this.dateTime = dateTime;
  }

  @Override
  public String toString() {
    return "TriggerTime(dateTime=" + this.dateTime + ", id=" + this.id + ")";
  }

  @Override
  public int hashCode() {
    final LocalDateTime localDateTime = this.dateTime;
    // The hash is dateTime's hash times 31 plus id's hash, which keeps it consistent with equals.
    int hashCode = (localDateTime != null ? localDateTime.hashCode() : 0) * 31;
    final String str = this.id;
    return hashCode + (str != null ? str.hashCode() : 0);
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof TriggerTime) {
        final TriggerTime triggerTime = (TriggerTime) obj;
        if (Intrinsics.a(this.dateTime, triggerTime.dateTime) && Intrinsics.a(this.id, triggerTime.id)) return true;
      }
      return false;
    }
    return true;
  }
}
