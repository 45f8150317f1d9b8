/*
 * Supplies the two sort keys used to order profiles, chosen by an integer code. Code 0 gives the
 * negated active flag and code 1 gives the display name. The shared instances byDisabled and
 * byValue carry these two codes.
 */
package com.solnevio.TakeYourPills.fragments;

import app.reminder.Profile;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class Selector extends Lambda<java.lang.Comparable<?>> implements Function1<Profile, java.lang.Comparable<?>> {

    public static final Selector byDisabled = new Selector(0);

    public static final Selector byValue = new Selector(1);

    public final int value;

    @Override
    public final java.lang.Comparable<?> invoke(
            Profile it) {
        switch (this .value) {
            case 0:
                Intrinsics.checkNotNullParameter(it, "it");
                return !it.active;
            case 1:
                Intrinsics.checkNotNullParameter(it, "it");
                return it.displayName();
        }

        // Any code other than 0 or 1 ends here and throws a NullPointerException.
        throw null;
    }

    public Selector(int value) {
        super(1);  this.value = value;
    }
}
