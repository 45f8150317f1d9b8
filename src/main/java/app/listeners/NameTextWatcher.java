/*
 * TextWatcher for the medication name field that, on every change, first notifies the view's title
 * listener and then writes the text into the medication's title.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.solnevio.TakeYourPills.views.EditMedicationDetailsView;

import kotlin.jvm.internal.Intrinsics;

public final class NameTextWatcher implements TextWatcher {
    public final EditMedicationDetailsView view;

    public NameTextWatcher(EditMedicationDetailsView view) {
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // The listener is optional; when it is null only the model is updated.
        final EditMedicationDetailsView.TitleChangedListener titleChangedListener = view.titleChangedListener;
        if (titleChangedListener != null) {
            // Receives the raw CharSequence before the model is updated.
            titleChangedListener.onTitleChanged(charSequence);
        }
        // Fetches the medication again on each keystroke, so the title always lands on the
        // medication the view model currently holds.
        final app.reminder.Medication medication = EditMedicationDetailsView.viewModelOf(view).getMedication();
        // String.valueOf never returns null, so the following check cannot fail; a null sequence
        // becomes the text "null".
        String text = String.valueOf(charSequence);
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        medication.title = text;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
    }
}
