/*
 * On click, opens a date picker preset to the view model's selectedDate and turns the date arrow
 * to expand-less. DatePickerDateSetListener handles a picked date and DatePickerDismissListener
 * restores the arrow.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.view.View;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;

import java.util.Objects;

public final class OpenDatePickerListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenDatePickerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final MainActivity activity = this.activity;
        // Fails with a NullPointerException before any dialog is built if there is no view model.
        Objects.requireNonNull(activity.getViewModel());

        // DatePickerDialog takes a zero-based month, so LocalDate's one-based value is lowered by
        // one: March, value 3, is passed as 2.
        final DatePickerDialog dialog = new DatePickerDialog(activity,
                new DatePickerDateSetListener(activity),
                activity.getViewModel().selectedDate.getYear(),
                activity.getViewModel().selectedDate.getMonth().getValue()
                        - 1,
                activity.getViewModel().selectedDate.getDayOfMonth());
        dialog.setOnDismissListener(new DatePickerDismissListener(activity));
        dialog.show();
        activity.setDateArrowIcon(R.drawable.ic_expand_less_black_24dp);
    }
}
