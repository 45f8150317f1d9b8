/*
 * Confirm-button handler for the delete-profile dialog. It removes the profile held in the
 * fragment's view model from the app-wide profile store, logs a delete event and pops the back
 * stack to leave the editor. Any exception in those steps is logged and reported to analytics. An
 * error dialog is then shown, but only if the fragment had an activity when the click arrived.
 */
package app.history;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.errors.EventName;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

import app.util.AppUtils;

public final class DeleteProfileListener implements DialogInterface.OnClickListener {
    public final ProfileEditorFragment fragment;

    public DeleteProfileListener(ProfileEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        LoggerSingleton logger = LoggerSingleton.INSTANCE;
        // The activity is read before the try so the catch block can still build the error dialog;
        // getActivity returns null once the fragment is detached, and then no dialog is shown.
        FragmentActivity activity = this.fragment.getActivity();
        ErrorEvent genericError = ErrorEvent.generic_error;
        try {
            // Removal runs first, so if it throws, no delete event is logged and the screen stays
            // open.
            App.getInstance().getProfileStore().remove(this.fragment.getViewModel().getProfile());
            AnalyticsService.INSTANCE.logEvent(EventName.delete_profile);
            FragmentActivity requireActivity = this.fragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            requireActivity.getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            AppUtils.logError(logger, "safeExecute Error: ", e);
            AnalyticsService.INSTANCE.logError(genericError, e);
            if (activity != null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.error_title);
                builder.setMessage(R.string.error_generic_message);
                builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                builder.show();
            }
        }
    }
}
