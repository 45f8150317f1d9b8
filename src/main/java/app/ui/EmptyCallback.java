package app.ui;

import c.d.b.b.a.w.b;
import c.d.b.b.a.w.c_2;

public final class EmptyCallback implements c_2 {
    public static final EmptyCallback        instance = new EmptyCallback();

    /**
     * Stateless no-op, so one shared instance serves every caller.
     */
    @Override
    public final void                 a(b ad) {}
}
