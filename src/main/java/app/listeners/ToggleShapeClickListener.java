/*
 * Header click handler for the shape section: it flips the view model's isNotifyEnabled flag,
 * animates the shape list and header icon to the new state, then asks the view to refresh which
 * shapes are visible.
 */
package app.listeners;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.EditMedicationShapeView;

public final class ToggleShapeClickListener implements View.OnClickListener {
    public final EditMedicationShapeView shapeView;

    public ToggleShapeClickListener(EditMedicationShapeView shapeView) {
        this.shapeView = shapeView;
    }

    @Override
    public final void onClick(final View view) {
        // This flag doubles as the expanded state of the shape list, as the read-back below shows.
        EditMedicationShapeView.viewModelOf(shapeView).isNotifyEnabled =
                !(EditMedicationShapeView.viewModelOf(shapeView).isNotifyEnabled);

        // Expand or collapse the shape list
        EditMedicationShapeView currentShapeView = shapeView;
        boolean displayExpanded = EditMedicationShapeView.
                viewModelOf(currentShapeView).isNotifyEnabled;
        // A missing view fails the check that follows with a NullPointerException, before any
        // state other than the flag has changed.
        HorizontalScrollView sv = (HorizontalScrollView) shapeView.findCachedViewById(R.id.fragment_edit_medication_shape_details);
        Intrinsics.checkNotNullExpressionValue(sv, "fragment_edit_medication_shape_details");
        ImageView iv = (ImageView) shapeView.findCachedViewById(R.id.fragment_edit_medication_shape_header_icon);
        Intrinsics.checkNotNullExpressionValue(iv, "fragment_edit_medication_shape_header_icon");
        // Same animation call as the details section, here applied to the horizontal shape
        // scroller.
        app.util.DimensionUtils.animateExpand(currentShapeView, displayExpanded,
                sv, iv, true);

        // Runs after the animation has been started and sees the already-flipped flag.
        shapeView.updateShapeVisibility();
    }
}
