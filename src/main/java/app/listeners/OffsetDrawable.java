/*
 * Drawable wrapper that draws another drawable shifted upward inside the canvas and forwards its
 * intrinsic size. Alpha and color-filter calls are ignored.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;

public final class OffsetDrawable extends android.graphics.drawable.Drawable {
    public final android.graphics.drawable.Drawable drawable;

    public OffsetDrawable(final android.graphics.drawable.Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        this.drawable = drawable;
    }

    public void draw(final android.graphics.Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Saving before and restoring after keeps the translation from affecting later drawing on
        // the same canvas.
        canvas.save();
        // Integer division: for a 100-pixel canvas and a 40-pixel drawable, n is 50 - 20 = 30, so
        // drawing is moved up 30 pixels.
        final int n = canvas.getHeight() / 2 - this.drawable.getIntrinsicHeight() / 2;
        canvas.translate(0.0f, (float)(-n));
        this.drawable.draw(canvas);
        canvas.restore();
    }

    public int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public int getOpacity() {
        return -1;
    }

    public void setAlpha(final int i) {
    }

    public void setColorFilter(final android.graphics.ColorFilter colorFilter) {
    }
}
