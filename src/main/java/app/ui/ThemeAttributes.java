package app.ui;

import com.solnevio.TakeYourPills.R;

// Attribute resource ids.
public final class ThemeAttributes {
    /**
     * One shared array instance; a write to an element is seen by every reader.
     * AppCompat's AlertDialog attributes as this build numbers them (aapt gives attributes type 1, so
     * the APK's 0x7f04.. ids cannot be pinned); index them with R.styleable.AlertDialog_*.
     */
    public static final int[]            alertDialog = R.styleable.AlertDialog;
}
