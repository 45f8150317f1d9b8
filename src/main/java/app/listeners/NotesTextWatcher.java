package app.listeners;

import android.text.TextWatcher;

import com.solnevio.TakeYourPills.views.EditMedicationDetailsView;

import kotlin.jvm.internal.Intrinsics;

/**
 * TextWatcher for the notes field that copies the current text into the medication's description
 * on every change, with nothing done before or after a change.
 */
public final class NotesTextWatcher implements TextWatcher {
    public final EditMedicationDetailsView view;

    public NotesTextWatcher(EditMedicationDetailsView view) {
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // The medication is fetched from the view model on each change.
        final app.reminder.Medication medication = 
                EditMedicationDetailsView.viewModelOf(view).getMedication();
        // String.valueOf turns a null sequence into "null", so the non-null check never fires.
        final String text = String.valueOf(charSequence);
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        medication.description = text;
    }

    @Override
    public final void afterTextChanged(final android.text.Editable editable) {
    }
}
