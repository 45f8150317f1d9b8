/*
 * A mutable record of a person's profile: names, an active flag, an optional birth date and image
 * path, three timestamps and a fixed string id. displayName builds a label from the names, and
 * equals and hashCode compare all nine fields. The second constructor replaces chosen arguments
 * with defaults by bit and then delegates to the first.
 */
package app.reminder;

import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDateTime;

import java.util.UUID;

public final class Profile {
    public boolean active;
    public LocalDateTime createdAt;
    public LocalDateTime dateOfBirth;
    public LocalDateTime deletedAt;
    public String firstName;
    public final String id;
    public String imagePath;
    public String lastName;
    public LocalDateTime updatedAt;

    public Profile(String firstName, String lastName, boolean active, LocalDateTime dateOfBirth, String imagePath,
            LocalDateTime createdAt, LocalDateTime updatedAt, LocalDateTime deletedAt, String id) {
        Intrinsics.checkNotNullParameter(firstName, "firstName");
        // Only firstName and id are checked, and every other object field may be null.
        Intrinsics.checkNotNullParameter(id, "id");
        this.firstName = firstName;
        this.lastName = lastName;
        this.active = active;
        this.dateOfBirth = dateOfBirth;
        this.imagePath = imagePath;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
        this.id = id;
    }

    public final String displayName() {
        boolean hasLastName = true;
        CharSequence lastNameText = this.lastName;
        // Null and empty last names are treated alike, and both leave only the first name.
        if (lastNameText == null || lastNameText.length() == 0) {
            hasLastName = false;
        }
        if (hasLastName) {
            // For firstName "X" and lastName "Y" the result is "X Y". A lastName of spaces is not
            // empty, so it is still appended after a space.
            return this.firstName + " " + this.lastName;
        }
        return this.firstName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Profile) {
                Profile profile = (Profile) obj;
                // id is compared last, so two profiles with the same id but different names are
                // not equal.
                if (Intrinsics.areEqual(this.firstName, profile.firstName) && Intrinsics.areEqual(this.lastName, profile.lastName) && this.active == profile.active && Intrinsics.areEqual(this.dateOfBirth, profile.dateOfBirth) && Intrinsics.areEqual(this.imagePath, profile.imagePath) && Intrinsics.areEqual(this.createdAt, profile.createdAt) && Intrinsics.areEqual(this.updatedAt, profile.updatedAt) && Intrinsics.areEqual(this.deletedAt, profile.deletedAt) && Intrinsics.areEqual(this.id, profile.id)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.firstName;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.lastName;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        boolean active = this.active;
        // active adds 1 or 0 at its place in the sequence.
        int i2 = (hashCode2 + (active ? 1 : 0)) * 31;
        LocalDateTime dateOfBirth = this.dateOfBirth;
        int hashCode3 = (i2 + (dateOfBirth != null ? dateOfBirth.hashCode() : 0)) * 31;
        String str3 = this.imagePath;
        int hashCode4 = (hashCode3 + (str3 != null ? str3.hashCode() : 0)) * 31;
        LocalDateTime createdAt = this.createdAt;
        int hashCode5 = (hashCode4 + (createdAt != null ? createdAt.hashCode() : 0)) * 31;
        LocalDateTime updatedAt = this.updatedAt;
        int hashCode6 = (hashCode5 + (updatedAt != null ? updatedAt.hashCode() : 0)) * 31;
        LocalDateTime deletedAt = this.deletedAt;
        int hashCode7 = (hashCode6 + (deletedAt != null ? deletedAt.hashCode() : 0)) * 31;
        String str4 = this.id;
        if (str4 != null) {
            i = str4.hashCode();
        }
        return hashCode7 + i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Profile(firstName=");
        sb.append(this.firstName);
        sb.append(", lastName=");
        sb.append(this.lastName);
        sb.append(", active=");
        sb.append(this.active);
        sb.append(", dateOfBirth=");
        sb.append(this.dateOfBirth);
        sb.append(", imagePath=");
        sb.append(this.imagePath);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(", deletedAt=");
        sb.append(this.deletedAt);
        sb.append(", id=");
        return sb.append(this.id).append(")").toString();
    }

    // The bits of mask pick default values: 2 for lastName, 256 for a new random id.
    public Profile(String firstName, String lastName, boolean active, LocalDateTime dateOfBirth, String imagePath,
            LocalDateTime createdAt, LocalDateTime updatedAt, LocalDateTime deletedAt, String id, int mask) {
        // Fields not set by this delegated call are passed as null and assigned below. With bit
        // 256 the id argument is ignored, so a null id passes the non-null check, and bit 2
        // likewise drops lastName.
        this(firstName, (mask & 2) != 0 ? null : lastName, active, null, null, null, null, null, (mask & 256) != 0 ? UUID.randomUUID().toString() : id);
        // Bits 8, 16, 32, 64 and 128 null out dateOfBirth, imagePath, createdAt, updatedAt and
        // deletedAt in that order, and firstName and active always keep the values given. For mask
        // 258, lastName is null, id is a fresh UUID and the rest are as passed.
        this.dateOfBirth = (mask & 8) != 0 ? null : dateOfBirth;
        this.imagePath = (mask & 16) != 0 ? null : imagePath;
        this.createdAt = (mask & 32) != 0 ? null : createdAt;
        this.updatedAt = (mask & 64) != 0 ? null : updatedAt;
        this.deletedAt = (mask & 128) != 0 ? null : deletedAt;
    }
}
