/*
 * Runs one of three floating-button menu actions on a main activity, chosen by kind when invoked:
 * 0 passes the current fragment to the today-list handler, 1 opens the add-note dialog at a
 * computed time, and 2 shows the new-medication screen. Each branch first closes the button menu,
 * and any other kind throws a NullPointerException. The activity is held as an Object and cast on
 * each use, so it must be a MainActivity by the time invoke runs.
 */
package unnamed;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;

import app.history.AddNoteDialogFragment;
import app.history.NewMedicationFragment;
import app.ratedialog.DateUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Objects;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

public final class MainActivityAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * Selects the branch taken in invoke and is fixed at construction.
     */
    public final int kind;
    public final Object activity;

    @Override
    public final Unit invoke() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                MainActivity activity = (MainActivity) this.activity;
                int i2 = MainActivity.fabState;
                activity.setFabMenuOpen(false);

                // Today uses the current time, any other day 20:00 on the selected date.
                LocalDateTime time;
                if (DateUtil.instance.isToday(((MainActivity) this.activity).getViewModel().selectedDate)) {
                    time = LocalDateTime.now();
                } else {
                    LocalDate atTime = activity.getViewModel().selectedDate;
                    // Fails with a NullPointerException if no date is selected, before the 20:00
                    // time is built.
                    Objects.requireNonNull(atTime);
                    time = LocalDateTime.of(atTime, LocalTime.of(20, 0));
                }

                Intrinsics.checkNotNullExpressionValue(time, "if (DateUtil.isToday(vie\u2026electedDate.atTime(20, 0)");
                Intrinsics.checkNotNullParameter(time, "time");

                AddNoteDialogFragment addNoteDialogFragment = new AddNoteDialogFragment();
                addNoteDialogFragment.setDateTime(time);

                // The dialog is shown under this tag through the activity's fragment manager.
                addNoteDialogFragment.show(activity.getSupportFragmentManager(), "FRAGMENT_ADD_NOTE_TAG");
            } else if (i == 2) {
                MainActivity activity2 = (MainActivity) this.activity;
                int i3 = MainActivity.fabState;
                activity2.setFabMenuOpen(false);
                ((MainActivity) this.activity).showFragment(new NewMedicationFragment(), true);
            } else {
                throw null;
            }
        } else {
            MainActivity activity3 = (MainActivity) this.activity;
            int i4 = MainActivity.fabState;
            activity3.setFabMenuOpen(false);
            ((MainActivity) this.activity).handleTodayListAction((TodayListFragment) ((MainActivity) this.activity).getCurrentFragment());
        }
        // Every kind that does not throw returns Unit, since Function0 must return a value.
        return Unit.INSTANCE;
    }

    public MainActivityAction(int i, Object obj) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.kind = i;
        this.activity = obj;
    }
}
