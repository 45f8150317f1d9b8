/*
 * Handles the OK button of LogPreviousDialog. It first commits the time picker's pending edit. It
 * then hands the view model's event arguments and chosen date-time to the dialog's
 * DateTimeSetListener, if that listener is still reachable.
 */
package app.history;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.solnevio.TakeYourPills.R;

import app.medication.data.MedicationTakenAction;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public ConfirmClickListener(View view, LogPreviousDialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    public final View view;
    public final LogPreviousDialog dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        View this_view = view;
        Intrinsics.checkNotNullExpressionValue(this_view, "view");
        ((TimePicker) this_view.findViewById(R.id.fragment_log_previous_time_picker)).clearFocus();
        // The listener is held weakly. If it was never set or has been collected, the click does
        // nothing.
        WeakReference mWeakRef = dialog.listener;
        if (mWeakRef != null) {
            DateTimeSetListener dateTimeSetListener = (DateTimeSetListener) mWeakRef.get();
            if (dateTimeSetListener != null) {
                MedicationTakenAction medicationTakenAction = dialog.getViewModel().eventArgs;
                // eventArgs is copied into the view model by onCreateDialog from the factory
                // arguments. If it is missing here, the call throws instead of reporting.
                if (medicationTakenAction == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("eventArgs");
                    throw null;
                }
                dateTimeSetListener.onDateTimeSet(medicationTakenAction, dialog.getViewModel().getDateTime());
            }
        }
    }
}
