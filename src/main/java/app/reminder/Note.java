/*
 * A value record of a note with an id, a time, an int mood and optional text. HasDateTime exposes
 * time, and equality and hashing use all four fields.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;

public final class Note implements HasDateTime {
    public long id;
    public int mood;
    public String text;
    public LocalDateTime time;

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Note) {
                Note note = (Note) obj;
                // Fields are compared in the order id, time, mood, text, and the first difference
                // ends the check.
                if (this.id == note.id && Intrinsics.areEqual(this.time, note.time) && this.mood == note.mood && Intrinsics.areEqual(this.text, note.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = Long.hashCode(this.id) * 31;
        LocalDateTime time = this.time;
        int i = 0;
        // mood is added as its raw int value, so mood 3 adds 3 before the next multiply by 31.
        int hashCode2 = ((hashCode + (time != null ? time.hashCode() : 0)) * 31) + this.mood;
        String str = this.text;
        if (str != null) {
            i = str.hashCode();
        }
        return hashCode2 * 31 + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Note(id=");
        sb.append(this.id);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", mood=");
        sb.append(this.mood);
        sb.append(", text=");
        return sb.append(this.text).append(")").toString();
    }

    public Note(long id, LocalDateTime time, int mood, String text) {
        // Only time is checked for null, and text may be null, which toString prints as "null".
        Intrinsics.checkNotNullParameter(time, "time");
        this.id = id;
        this.time = time;
        this.mood = mood;
        this.text = text;
    }

    @Override
    public LocalDateTime getDateTime() {
        return this.time;
    }
}
