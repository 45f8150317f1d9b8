package app.history;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Takes a page index, and only the last page of the today adapter acts. With 3 pages that is index
 * 2, where the FAB is made INVISIBLE (4) and the bottom app bar's behavior is called. This handler
 * does not restore the FAB on other pages.
 */
public final class PageSelectedHandler extends i.w.c.j_2 implements i.w.b.l<Integer, i.q> {

    public PageSelectedHandler(TodayListFragment todayListFragment) {
        super(1);
        this.fragment = todayListFragment;
    }

    public final TodayListFragment fragment;

    @Override
    public Object c(Object obj) {
        int intValue = ((Number) obj).intValue();
        TodayListFragment fragment = this.fragment;
        if (intValue == fragment.getTodayAdapter().a() - 1) {
            MainActivity mainActivity = (MainActivity) fragment.n();
            // If n() returns null, every change is skipped.
            if (mainActivity != null) {
                FloatingActionButton fabAppBar = (FloatingActionButton) mainActivity.findCachedView(R.id.fabAppBar);
                Intrinsics.checkNotNullExpressionValue(fabAppBar, "fabAppBar");
                fabAppBar.setVisibility(4);
                BottomAppBar bottomAppBar = (BottomAppBar) mainActivity.findCachedView(R.id.bottom_app_bar);
                bottomAppBar.getBehavior().C(bottomAppBar);
            }
        }
        return i.q.a;
    }

}
