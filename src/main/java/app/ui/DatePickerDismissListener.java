/*
 * Runs however the date picker closes: it resets the arrow to the expand-more icon, undoing the
 * expand-less icon set on opening, and requires the activity's view model to be non-null.
 */
package app.ui;

import android.content.DialogInterface;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;

import java.util.Objects;

public final class DatePickerDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DatePickerDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.setDateArrowIcon(R.drawable.ic_expand_more_black_24dp);
        Objects.requireNonNull(activity.getViewModel());
    }
}
