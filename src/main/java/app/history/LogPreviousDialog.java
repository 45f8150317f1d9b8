/*
 * Dialog fragment that lets the user pick the date and time at which a medication action happened.
 * Factory.newInstance stores the action, a start date-time and whether day stepping is allowed in
 * plain fields. onCreateDialog copies these into a DateTimeViewModel scoped to the host activity.
 * It then builds the layout and keeps that view model in step with the time picker and the day
 * buttons. On OK, ConfirmClickListener reports the view model's values to the listener given to
 * setOnDateTimeSetListener, which is held only weakly.
 */
package app.history;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.medication.data.DateTimeViewModel;
import app.medication.data.MedicationTakenAction;
import app.ratedialog.WeekDays;
import app.util.AppUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AnkoLogger;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.lang.ref.WeakReference;

public final class LogPreviousDialog extends AppCompatDialogFragment implements AnkoLogger {

    /**
     * Weak reference to the result callback. It is null until setOnDateTimeSetListener is called,
     * and null again after onDestroy.
     */
    public WeakReference<DateTimeSetListener> listener;
    /**
     * Start value set by the factory. It is read only when onCreateDialog copies it into the view
     * model.
     */
    public LocalDateTime dateTime;
    public MedicationTakenAction eventArgs;
    /**
     * Pattern for the day label: abbreviated weekday, day of month, abbreviated month, in the
     * default locale.
     */
    public final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("EEE, d MMM");
    /**
     * Defaults to true; the factory always overwrites it.
     */
    public boolean showDaySelection = true;
    public final Lazy viewModel$delegate;

    @Override
    public void onDestroy() {
        // Dropping the listener means a destroyed dialog cannot call back into it.
        WeakReference<DateTimeSetListener> weakReference = listener;
        if (weakReference != null) {
            weakReference.clear();
        }
        listener = null;
        super.onDestroy();
    }

    public LogPreviousDialog() {
        // The view model is fetched lazily from the host activity's store, so it outlives this
        // fragment and is shared with others in that activity. First use before the fragment is
        // attached makes requireActivity throw.
        this.viewModel$delegate = LazyKt.lazy(new Function0<DateTimeViewModel>() {
            @Override
            public final DateTimeViewModel invoke() {
                return (DateTimeViewModel) new ViewModelProvider(LogPreviousDialog.this.requireActivity()).get(DateTimeViewModel.class);
            }
        });
    }

    public final DateTimeViewModel getViewModel() {
        return (DateTimeViewModel) viewModel$delegate.getValue();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MedicationTakenAction args = eventArgs;
        // A fragment recreated by the system has these fields unset, so this copy is skipped. The
        // activity-scoped view model then still holds the values the user had chosen.
        if (args != null) {
            getViewModel().eventArgs = args;
            getViewModel().setDateTime(dateTime);
            // firstLoad carries the showDaySelection flag from here on and decides whether the day
            // row is wired up.
            getViewModel().firstLoad = showDaySelection;
        }

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireActivity());
        Activity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_log_previous, null);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // -2 is WRAP_CONTENT for both width and height.
        view.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        dialogBuilder.setView(view);
        if (getViewModel().firstLoad) {
            updateDayLabel(view);
            ((MaterialButton) view.findViewById(R.id.fragment_log_previous_prev_day)).setOnClickListener(new DayButtonListener(0, view, this));
            ((MaterialButton) view.findViewById(R.id.fragment_log_previous_next_day)).setOnClickListener(new DayButtonListener(1, view, this));
        } else {
            LinearLayout fragment_log_previous_day_selection = (LinearLayout) view.findViewById(R.id.fragment_log_previous_day_selection);
            Intrinsics.checkNotNullExpressionValue(fragment_log_previous_day_selection, "view.fragment_log_previous_day_selection");
            // 8 is View.GONE, so the hidden day row takes no space.
            fragment_log_previous_day_selection.setVisibility(8);
        }
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker);
        // Follows the app's 12- or 24-hour setting.
        timePicker.setIs24HourView(App.getInstance().is24HourFormat());
        // setHour and setMinute exist from API 23; older releases use setCurrentHour and
        // setCurrentMinute. The picker is filled before the change listener is attached below, so
        // these calls do not write back to the view model.
        if (Build.VERSION.SDK_INT >= 23) {
            TimePicker fragment_log_previous_time_picker = (TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker);
            Intrinsics.checkNotNullExpressionValue(fragment_log_previous_time_picker, "view.fragment_log_previous_time_picker");
            fragment_log_previous_time_picker.setHour(getViewModel().getDateTime().getHour());
            TimePicker fragment_log_previous_time_picker2 = (TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker);
            Intrinsics.checkNotNullExpressionValue(fragment_log_previous_time_picker2, "view.fragment_log_previous_time_picker");
            fragment_log_previous_time_picker2.setMinute(getViewModel().getDateTime().getMinute());
        } else {
            TimePicker fragment_log_previous_time_picker = (TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker);
            Intrinsics.checkNotNullExpressionValue(fragment_log_previous_time_picker, "view.fragment_log_previous_time_picker");
            fragment_log_previous_time_picker.setCurrentHour(getViewModel().getDateTime().getHour());
            TimePicker fragment_log_previous_time_picker2 = (TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker);
            Intrinsics.checkNotNullExpressionValue(fragment_log_previous_time_picker2, "view.fragment_log_previous_time_picker");
            fragment_log_previous_time_picker2.setCurrentMinute(getViewModel().getDateTime().getMinute());
        }
        ((TimePicker) view.findViewById(R.id.fragment_log_previous_time_picker)).setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                DateTimeViewModel viewModel = LogPreviousDialog.this.getViewModel();
                LocalDateTime current = viewModel.getDateTime();
                // Only the hour and minute are replaced; the date and any seconds stay. For
                // example, 09:15 with the picker at 21:40 becomes 21:40 on the same day.
                LocalTime timeWithHour = current.toLocalTime().withHour(hourOfDay);
                LocalDateTime withHour = LocalDateTime.of(current.toLocalDate(), timeWithHour);
                LocalTime timeWithMinute = withHour.toLocalTime().withMinute(minute);
                viewModel.setDateTime(LocalDateTime.of(withHour.toLocalDate(), timeWithMinute));
            }
        });

        dialogBuilder.setCancelable(true);
        // The view is passed so the OK handler can clear the picker's focus before reading this
        // dialog's view model.
        dialogBuilder.setPositiveButton(R.string.fragment_log_previous_dialog_ok, new ConfirmClickListener(view,this));
        dialogBuilder.setNegativeButton(R.string.fragment_log_previous_dialog_cancel, CancelClickListener.INSTANCE);

        AlertDialog dialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "MaterialAlertDialogBuild… -> }\n\n        }.create()");
        return dialog;
    }

    /**
     * Writes the view model's date into the day label. It shows the next-day button only when that
     * date is not today, so stepping forward stops at today.
     */
    public final void updateDayLabel(View view) {
        TextView fragment_log_previous_day = (TextView) view.findViewById(R.id.fragment_log_previous_day);
        Intrinsics.checkNotNullExpressionValue(fragment_log_previous_day, "view.fragment_log_previous_day");
        fragment_log_previous_day.setText(dateFormat.format(getViewModel().getDateTime()));
        boolean isToday = WeekDays.instance.isToday(getViewModel().getDateTime().toLocalDate());
        MaterialButton fragment_log_previous_next_day = (MaterialButton) view.findViewById(R.id.fragment_log_previous_next_day);
        Intrinsics.checkNotNullExpressionValue(fragment_log_previous_next_day, "view.fragment_log_previous_next_day");
        // INVISIBLE rather than GONE keeps the previous-day button and label from shifting
        // position.
        fragment_log_previous_next_day.setVisibility(isToday ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Any earlier reference is cleared before the new one replaces it. Because the listener is
     * held weakly, the caller must keep it alive and set it again on a recreated dialog, as
     * NotificationFragment does in onViewCreated.
     */
    public final void setOnDateTimeSetListener(DateTimeSetListener onDateTimeSetListener) {
        Intrinsics.checkNotNullParameter(onDateTimeSetListener, "onDateTimeSetListener");
        WeakReference<DateTimeSetListener> weakReference = listener;
        if (weakReference != null) {
            weakReference.clear();
        }
        listener = new WeakReference<>(onDateTimeSetListener);
    }

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    /**
     * Entry point for creating dialogs, used as LogPreviousDialog.factory.newInstance.
     */
    public static final Factory factory = new Factory(null);

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {}

        /**
         * Returns a dialog that is not yet shown. logPreviousEventArgs must be non-null, and a
         * null dateTime means the current local time.
         */
        public final LogPreviousDialog newInstance(MedicationTakenAction logPreviousEventArgs, LocalDateTime dateTime, boolean showDaySelection) {
            Intrinsics.checkNotNullParameter(logPreviousEventArgs, "logPreviousEventArgs");
            LogPreviousDialog dialog = new LogPreviousDialog();
            dialog.eventArgs = logPreviousEventArgs;
            if (dateTime == null) {
                // current time with seconds and nanos cleared
                LocalDateTime now = LocalDateTime.now();
                // For example, 10:42:17.5 becomes 10:42:00.0. The picker only changes hours and
                // minutes, so the logged time stays on a whole minute.
                LocalTime timeWithSecond = now.toLocalTime().withSecond(0);
                LocalDateTime withSecond = LocalDateTime.of(now.toLocalDate(), timeWithSecond);
                LocalTime timeWithNano = withSecond.toLocalTime().withNano(0);
                dateTime = LocalDateTime.of(withSecond.toLocalDate(), timeWithNano);
            }
            dialog.dateTime = dateTime;
            dialog.showDaySelection = showDaySelection;
            return dialog;
        }
    }

}
