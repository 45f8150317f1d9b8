/*
 * One click handler serves both the previous-day and next-day buttons of LogPreviousDialog, chosen
 * by index. Each click shifts the shared view model's date-time by one day and keeps the time of
 * day. It then refreshes the day label, which also hides the next-day button once the date reaches
 * today.
 */
package app.history;

import android.view.View;

import app.medication.data.DateTimeViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDateTime;

public final class DayButtonListener implements View.OnClickListener {

    /**
     * An index of 0 steps back a day and 1 steps forward. o must be the dialog's inflated layout
     * and o2 the LogPreviousDialog, because onClick casts both.
     */
    public DayButtonListener(int i, Object o, Object o2) {
        this.index = i;
        this.view = o;
        this.dialog = o2;
    }

    public final int index;
    public final Object view;
    public final Object dialog;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                LogPreviousDialog logPreviousDialog = (LogPreviousDialog) this.dialog;
                LogPreviousDialog.factory.getClass();

                DateTimeViewModel viewModel = logPreviousDialog.getViewModel();
                // minusDays keeps the hour and minute, so 14:30 stays 14:30 on the day before.
                LocalDateTime previousDay = viewModel.getDateTime().minusDays(1L);
                Intrinsics.checkNotNullExpressionValue(previousDay, "viewModel.dateTime.minusDays(1)");
                viewModel.setDateTime(previousDay);

                LogPreviousDialog logPreviousDialog2 = (LogPreviousDialog) this.dialog;
                View this_view = (View) this.view;
                Intrinsics.checkNotNullExpressionValue(this_view, "view");
                // The label is refreshed only after the date changes, so it shows the new day and
                // the right next-day button state.
                logPreviousDialog2.updateDayLabel(this_view);
                break;
            case 1:
                LogPreviousDialog logPreviousDialog3 = (LogPreviousDialog) this.dialog;
                LogPreviousDialog.factory.getClass();

                DateTimeViewModel viewModel2 = logPreviousDialog3.getViewModel();
                // plusDays works the same way forward. Nothing here blocks going past today;
                // updateDayLabel hides the button instead.
                LocalDateTime nextDay = viewModel2.getDateTime().plusDays(1L);
                Intrinsics.checkNotNullExpressionValue(nextDay, "viewModel.dateTime.plusDays(1)");
                viewModel2.setDateTime(nextDay);

                LogPreviousDialog logPreviousDialog4 = (LogPreviousDialog) this.dialog;
                View this_view2 = (View) this.view;
                Intrinsics.checkNotNullExpressionValue(this_view2, "view");
                logPreviousDialog4.updateDayLabel(this_view2);
                break;
            default:
                // Any index other than 0 or 1 throws a NullPointerException.
                throw null;
        }
    }
}
