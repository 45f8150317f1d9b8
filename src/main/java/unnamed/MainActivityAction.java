package unnamed;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;

import app.history.AddNoteDialogFragment;
import app.history.NewMedicationFragment;
import app.ratedialog.DateUtil;

import i.q;
import i.w.c.i_2;
import i.w.c.j_2;

import java.util.Objects;

import k.b.a.f_2;
import k.b.a.g_2;
import k.b.a.h_2;

/**
 * Kind 0 handles the today list, 1 opens the add-note dialog and 2 shows NewMedicationFragment;
 * each closes the FAB menu first. Any other kind throws a NullPointerException.
 */
public final class MainActivityAction extends j_2 implements i.w.b.a<q> {
    public final int kind;
    public final Object activity;

    @Override
    public final q invoke() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                MainActivity activity = (MainActivity) this.activity;
                int i2 = MainActivity.fabState;
                activity.setFabMenuOpen(false);
                k.b.a.u.b formatter = AddNoteDialogFragment.formatter;

                // Today uses the current time, any other day 20:00 on the selected date.
                g_2 time;
                // selectedDate comes from the view model, so a note added while another day is
                // shown is dated on that day.
                if (DateUtil.instance.isToday(((MainActivity) this.activity).getViewModel().selectedDate)) {
                    time = g_2.M();
                } else {
                    f_2 atTime = ((MainActivity) this.activity).getViewModel().selectedDate;
                    Objects.requireNonNull(atTime);
                    h_2 zoneId = h_2.g;
                    k.b.a.w.a secondOfDay = k.b.a.w.a.HOUR_OF_DAY;
                    secondOfDay.f.b(20, secondOfDay);
                    // Index 20 must stay in step with the hour 20 passed to the check above and
                    // the 20:00 rule.
                    time = g_2.N(atTime, h_2.j[20]);
                }

                i_2.d(time, "if (DateUtil.isToday(vie\u2026electedDate.atTime(20, 0)");
                i_2.e(time, "time");

                AddNoteDialogFragment addNoteDialogFragment = new AddNoteDialogFragment();
                addNoteDialogFragment.dateTime = time;

                addNoteDialogFragment.R0(((MainActivity) this.activity).o(), "FRAGMENT_ADD_NOTE_TAG");
            } else if (i == 2) {
                MainActivity activity2 = (MainActivity) this.activity;
                int i3 = MainActivity.fabState;
                activity2.setFabMenuOpen(false);
                ((MainActivity) this.activity).showFragment(new NewMedicationFragment(), true);
            } else {
                throw null;
            }
        } else {
            // The current fragment is cast to TodayListFragment, so this kind fails with a
            // ClassCastException when another fragment is showing.
            MainActivity activity3 = (MainActivity) this.activity;
            int i4 = MainActivity.fabState;
            activity3.setFabMenuOpen(false);
            ((MainActivity) this.activity).handleTodayListAction((TodayListFragment) ((MainActivity) this.activity).getCurrentFragment());
        }
        return q.a;
    }

    public MainActivityAction(int i, Object obj) {
        super(0);
        this.kind = i;
        this.activity = obj;
    }
}
