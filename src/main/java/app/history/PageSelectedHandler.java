/*
 * Callback that receives a selected position for TodayListFragment. When the last item of the
 * today adapter is selected, it hides the main activity's floating action button and slides the
 * bottom app bar down. Other positions leave both as they are; nothing here shows them again.
 */
package app.history;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PageSelectedHandler extends Lambda<Unit> implements Function1<Integer, Unit> {

    public PageSelectedHandler(TodayListFragment todayListFragment) {
        super(1);
        this.fragment = todayListFragment;
    }

    public final TodayListFragment fragment;

    @Override
    public Unit invoke(Integer obj) {
        int intValue = ((Number) obj).intValue();
        TodayListFragment fragment = this.fragment;
        // Only the last position triggers the change; with 5 items that is position 4.
        if (intValue == fragment.getTodayAdapter().getItemCount() - 1) {
            MainActivity mainActivity = (MainActivity) fragment.getActivity();
            // If getActivity() returns null, every change is skipped.
            if (mainActivity != null) {
                FloatingActionButton fabAppBar = mainActivity.findViewById(R.id.fabAppBar);
                Intrinsics.checkNotNullExpressionValue(fabAppBar, "fabAppBar");
                // 4 is View.INVISIBLE, so the button keeps its space in the layout.
                fabAppBar.setVisibility(4);
                BottomAppBar bottomAppBar = mainActivity.findViewById(R.id.bottom_app_bar);
                // The bar is moved through its own behavior, which animates it down out of view.
                bottomAppBar.getBehavior().slideDown(bottomAppBar);
            }
        }
        return Unit.INSTANCE;
    }

}
