/*
 * Edits a medication's name and notes on a card backed by a lazily resolved
 * MedicationEditViewModel. The constructor inflates the layout, attaches watchers to both text
 * fields, fills them from the view model's medication, and sets the details section expanded or
 * collapsed from detailsExpanded. A click on the header then goes to ToggleDetailsClickListener.
 * Child views are reached through findCachedViewById, so each id is searched in the tree only
 * once.
 */
package com.solnevio.TakeYourPills.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;
import app.medication.data.MedicationEditViewModel;
import app.listeners.NameTextWatcher;
import app.listeners.NotesTextWatcher;
import app.listeners.ToggleDetailsClickListener;
import app.util.DimensionUtils;

import com.solnevio.TakeYourPills.R;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import unnamed.ViewModelSupplier;

/**
 * Card allowing to edit medication details
 */
public final class EditMedicationDetailsView extends CardView {
    /**
     * kotlin.Lazy builds the view model on the first getValue call and returns the same instance
     * afterwards, so the constructor's first getViewModel call is what creates it.
     */
    public final Lazy viewModel = AppUtils.lazy(new ViewModelSupplier(0, this));

    private MedicationEditViewModel getViewModel() {
        return (MedicationEditViewModel) viewModel.getValue();
    }

    /**
     * Static accessor that gives other classes, such as the listeners built here, the view model
     * that the private getter hides.
     */
    public static MedicationEditViewModel viewModelOf(EditMedicationDetailsView view) {
        return view.getViewModel();
    }

    /**
     * Holds the listener set through setOnMedicationTitleChangedListener and stays null until that
     * is called.
     */
    public TitleChangedListener titleChangedListener;

    /**
     * Maps boxed view ids to child views and is created on the first lookup.
     */
    public HashMap viewCache;

    public EditMedicationDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because before it the ids below are not in this view's tree
        // and the casts would act on null.
        inflate(context, R.layout.view_edit_medication_details, this);

        ((TextInputEditText) findCachedViewById(R.id.fragment_edit_medication_name)).addTextChangedListener(new NameTextWatcher(this));
        ((TextInputEditText) findCachedViewById(R.id.fragment_edit_medication_description)).addTextChangedListener(new NotesTextWatcher(this));

        //Restore form data
        ((TextInputEditText) findCachedViewById(R.id.fragment_edit_medication_name)).setText(getViewModel().getMedication().title);
        ((TextInputEditText) findCachedViewById(R.id.fragment_edit_medication_description)).setText(getViewModel().getMedication().description);

        // The card starts expanded or collapsed according to detailsExpanded.
        DimensionUtils.setExpanded(this, getViewModel().detailsExpanded,
                (LinearLayout) findCachedViewById(R.id.fragment_edit_medication_details),
                (ImageView) findCachedViewById(R.id.fragment_edit_medication_header_icon), false);

        //Add listener
        ((ConstraintLayout) findCachedViewById(R.id.fragment_edit_medication_header)).setOnClickListener(new ToggleDetailsClickListener(this));
    }

    // Looks a child view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        // The cache is created on first use rather than at construction.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A stored null reads the same as a missing key, so an id that is not found is searched
        // again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Callback that receives the medication title as a CharSequence.
     */
    public interface TitleChangedListener {
        void onTitleChanged(CharSequence medicationTitle);
    }

    public final void setOnMedicationTitleChangedListener(TitleChangedListener listener) {
        // A null listener is rejected with an exception instead of being stored.
        Intrinsics.checkNotNullParameter(listener, "listener");
        titleChangedListener = listener;
    }
}
