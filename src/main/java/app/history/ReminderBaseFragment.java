package app.history;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.errors.EventName;
import app.medication.data.MedicationTakenAction;
import app.ratedialog.BannerHelper;
import app.ratedialog.RepeatingTask;
import app.util.AppUtils;

import com.solnevio.TakeYourPills.App;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;
import org.threeten.bp.LocalDateTime;

/**
 * A base {@link BaseFragment} that shows start-up banners, refreshes itself every minute
 * and records the times picked in the log-previous dialog.
 */
public abstract class ReminderBaseFragment extends BaseFragment implements DateTimeSetListener, AnkoLogger {

    /**
     * Forwards to AppUtils.loggerTag with this fragment as the argument.
     */
    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    public static final int INITIAL_STATE = 0;


    /**
     * Task that calls {@link #onTimeout()} every minute while the fragment is resumed
     */
    public RepeatingTask refreshTimer;


    /**
     * Abstract method that returns view for displaying messages
     */
    public abstract ConstraintLayout getBannerView();

    /**
     * Called when the UI needs to be refreshed by the timer
     */
    public abstract void onTimeout();




    @Override
    public void onDestroyView() {
        // The banner is dismissed before the parent implementation runs, and the onHideKeyboard
        // hook runs after it.
        // The next screen may already show its own banner, which stays.
        if (BannerHelper.bannerRef != null && BannerHelper.bannerRef.get() != null && BannerHelper.bannerRef.get().getParent() == getBannerView()) {
            BannerHelper.INSTANCE.dismissBanner(false);
        }
        super.onDestroyView();
        onHideKeyboard();
    }

    @Override
    public void onPause() {
        // The timer is kept rather than cleared, so m0 can post the same task again.
        super.onPause();
        // Stop the refresh timer
        if (refreshTimer != null) {
            // Only pending runs are removed. A null timer means m0 has never run, so there is
            // nothing to stop.
            refreshTimer.handler.removeCallbacks(refreshTimer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task is created once and reused. Each later m0 only posts it again.
        if (refreshTimer == null) {
            // Refresh every minute
            refreshTimer = new RepeatingTask(60000L,
                    new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    onTimeout();
                    return Unit.INSTANCE;
                }
            });
        }
        // Start the timer
        if (refreshTimer != null) {
            // Posting with the delay means the first onTimeout comes 60000 ms (one minute) after
            // m0, not immediately.
            refreshTimer.handler.postDelayed(refreshTimer, refreshTimer.delayMillis);
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        App app = App.getInstance();

        // In the pass where the greeting shows, the no-medications banner is skipped.
        if (app.channelSetupNeeded) {
            final BannerHelper instance = BannerHelper.INSTANCE;
            final FragmentActivity activity = requireActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
            final ConstraintLayout bannerView = getBannerView();
            EventName eventName = EventName.display_greetings_no;
            EventName eventName2 = EventName.display_greetings_yes;
            EventName eventName3 = EventName.display_greetings;
            OpenEditorAction function0 = new OpenEditorAction(this);
            // Show the greeting banner once
            instance.showBanner(activity, com.solnevio.TakeYourPills.R.string.greeting_message_banner,
                bannerView, eventName, eventName2, eventName3, function0);
            // Clearing the flag on the App instance limits the greeting to one showing while that
            // instance lives.
            app.channelSetupNeeded = false;
        } else {
            // Show a banner when there are no medications
            if (app.getMedicationsStore().getItems(false).isEmpty()) {
                final BannerHelper instance = BannerHelper.INSTANCE;
                final FragmentActivity activity = requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                final ConstraintLayout bannerView = getBannerView();
                EventName eventName = EventName.no_medications_no;
                EventName eventName2 = EventName.no_medications_yes;
                EventName eventName3 = EventName.no_medications_shown;
                OpenSettingsAction function0 = new OpenSettingsAction(this);
                instance.showBanner(activity, com.solnevio.TakeYourPills.R.string.medicationsPage_noItems_message,
                        bannerView, eventName, eventName2, eventName3, function0);
            }
        }

        // Reattach the listener to a restored log-previous dialog
        LogPreviousDialog fragmentByTag = (LogPreviousDialog) getChildFragmentManager().findFragmentByTag("FRAGMENT_LOG_PREVIOUS_TAG");
        // Null when no dialog is registered under this tag. LogPreviousMenuListener and
        // ReminderMenuListener show theirs under the same tag.
        if (fragmentByTag != null) {
            fragmentByTag.setOnDateTimeSetListener(this);
        }
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void onDateTimeSet(MedicationTakenAction logPreviousEventArgs, LocalDateTime dateTime) {
        Intrinsics.checkNotNullParameter(logPreviousEventArgs, "logPreviousEventArgs");
        Intrinsics.checkNotNullParameter(dateTime, "dateTime");
        final FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // This fragment only supplies the activity. The action decides how the chosen time is
        // recorded.
        logPreviousEventArgs.recordTaken(activity, dateTime);
    }
}
