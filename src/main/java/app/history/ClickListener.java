/*
 * Sends a view click to a NewMedicationFragment held as an Object, chosen by kind: 0 saves the
 * medication and 1 shows the reminder step. Any other kind hits throw null and raises a
 * NullPointerException.
 */
package app.history;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void             onClick(View v) {
        switch (kind) {
            case 0:
                ((NewMedicationFragment) target).saveMedication();
                break;
            case 1:
                ((NewMedicationFragment) target).showReminderStep();
                break;
            default:
                throw null;
        }
    }
}
