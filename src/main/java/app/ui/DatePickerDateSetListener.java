package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;

import java.util.Objects;

import org.threeten.bp.LocalDate;

public final class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final MainActivity activity;

    public DatePickerDateSetListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        activity.setDateArrowIcon(R.drawable.ic_expand_more_black_24dp);
        // The picker's month is zero-based.
        activity.setSelectedDate(
                LocalDate.of(year, month + 1, day));
        // Only a match with LocalDate.now() sets the store flag; any other date leaves it as it was and
        // never clears it.
        if (Objects.equals(activity.getViewModel().selectedDate, LocalDate.now())) {
            final App app = App.getInstance();
            app.getMedicationsStore()
                    .setTodaySelected(true);
        }
        // Runs after setSelectedDate, so the new fragment gets the date just picked.
        activity.showFragment(TodayListFragment.Companion.newInstance(activity.getViewModel().selectedDate), false);
    }
}
