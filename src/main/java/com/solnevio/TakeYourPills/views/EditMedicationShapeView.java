/*
 * Lets the user pick a medication's shape on a card with a header and a collapsible horizontal
 * strip holding one icon per entry in ShapeResources.shapeNames. The constructor reads the view
 * model's isNotifyEnabled flag to choose both the expanded state and whether the header shape icon
 * is shown. It then draws the header icon from the medication's current icon and builds the strip.
 * Each strip icon gets a ShapeSelectListener that also receives the strip and the header image, so
 * a selection can update both. updateShapeVisibility reapplies the flag to the header icon when
 * called.
 */
package com.solnevio.TakeYourPills.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;
import app.medication.data.MedicationEditViewModel;
import app.medication.data.ShapeResources;
import app.listeners.ShapeSelectListener;
import app.listeners.ToggleShapeClickListener;
import app.util.DimensionUtils;

import com.solnevio.TakeYourPills.R;

import androidx.core.content.ContextCompat;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import unnamed.ViewModelSupplier;

/**
 * Card allowing to select medication shape
 */
public final class EditMedicationShapeView extends CardView {
    /**
     * Resolved on the first getViewModel call, which happens in the constructor's setExpanded
     * step.
     */
    public final Lazy viewModel = AppUtils.lazy(new ViewModelSupplier(2, this));

    private MedicationEditViewModel getViewModel() {
        return (MedicationEditViewModel) viewModel.getValue();
    }

    public static MedicationEditViewModel viewModelOf(EditMedicationShapeView view) {
        return view.getViewModel();
    }

    /**
     * Maps boxed view ids to child views and is created on the first lookup.
     */
    public HashMap viewCache;

    public EditMedicationShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before any lookup, because the ids only exist after inflation.
        inflate(context, R.layout.view_edit_medication_shape, this);

        // The expanded state comes from isNotifyEnabled rather than from a separate details flag,
        // so the strip opens or closes together with that setting.
        DimensionUtils.setExpanded(this, getViewModel().isNotifyEnabled,
                (HorizontalScrollView) findCachedViewById(R.id.fragment_edit_medication_shape_details),
                (ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_icon), false);

        // Header visibility uses the same flag, and GONE also removes the icon from layout.
        updateShapeVisibility();

        //Add listener
        ((ConstraintLayout) findCachedViewById(R.id.fragment_edit_medication_shape_header)).setOnClickListener(new ToggleShapeClickListener(this));

            //Update icon drawable, tint, and content description
            final int iconRes = ShapeResources.INSTANCE.getShapeImageRes(getViewModel().getMedication().icon);
            ((ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)).setImageResource(iconRes);
            ((ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)).setBackgroundResource(R.drawable.shape_gray_oval_icon);
            ((ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
            ((ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)).setContentDescription(getResources().getString(ShapeResources.INSTANCE.getShapeStringRes(getViewModel().getMedication().icon)));

            // Generate icons
            for (String shape : ShapeResources.shapeNames) {
                // One ImageView is created per shape name, in the order of shapeNames.
                ImageView shapeIcon = new ImageView(getContext());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A fixed 48dp square replaces the WRAP_CONTENT values passed to the constructor.
                layoutParams.width = layoutParams.height = DimensionUtils.dpToPx(48);
                shapeIcon.setLayoutParams(layoutParams);

                // The 8dp padding on every side leaves a 32dp area for the image, since 48 minus 2
                // times 8 is 32.
                final int iconPadding = DimensionUtils.dpToPx(8);
                shapeIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

                // The image and the content description are both looked up from the same shape
                // name.
                shapeIcon.setImageResource(ShapeResources.INSTANCE.getShapeImageRes(shape));
                shapeIcon.setContentDescription(shapeIcon.getResources().getString(ShapeResources.INSTANCE.getShapeStringRes(shape)));
                // Stores the shape name on the view so it can be read back from the view itself.
                shapeIcon.setTag(shape);
                // Only an icon whose name equals the medication's icon gets the gray oval and
                // primary tint. If the icon matches no name, nothing is highlighted, and areEqual
                // also handles a null icon.
                if (Intrinsics.areEqual(shape, getViewModel().getMedication().icon)) {
                    shapeIcon.setBackgroundResource(R.drawable.shape_gray_oval_icon);
                    shapeIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
                }

                // Add click listener
                shapeIcon.setOnClickListener(new ShapeSelectListener(shapeIcon, this, shape, context,
                        (LinearLayout) findCachedViewById(R.id.fragment_edit_medication_shape_images),
                        (ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)));

                ((LinearLayout) findCachedViewById(R.id.fragment_edit_medication_shape_images)).addView(shapeIcon);
            }
    }

    /**
     * Updates the visibility of the shape icon in the header.
     */
    public final void updateShapeVisibility() {
        ((ImageView) findCachedViewById(R.id.fragment_edit_medication_shape_header_shape)).setVisibility(getViewModel().isNotifyEnabled ? View.VISIBLE : View.GONE);
    }

    // Looks a child view up once and keeps it for later calls
    public View findCachedViewById(int id) {
        // The cache is created on first use.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A missing id stores null, which reads as absent, so it is searched again on later calls.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
