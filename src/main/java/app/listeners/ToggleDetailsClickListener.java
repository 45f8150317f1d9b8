/*
 * Header click handler that toggles the expanded flag of the medication details section and
 * animates the section and its header icon to match the new flag.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.EditMedicationDetailsView;

public final class ToggleDetailsClickListener implements View.OnClickListener {

    public final EditMedicationDetailsView view;

    public ToggleDetailsClickListener(EditMedicationDetailsView view) {
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        // The flag is flipped first and read back below, so the animation always follows the
        // stored state.
        EditMedicationDetailsView.viewModelOf(this.view).detailsExpanded =
                !EditMedicationDetailsView.viewModelOf(this.view).detailsExpanded;

        // Expand or collapse the details section
        EditMedicationDetailsView editView = this.view;
        boolean isExpanded = EditMedicationDetailsView.viewModelOf(editView).detailsExpanded;
        // findCachedViewById may return null; the checks that follow turn a missing view into a
        // NullPointerException before any animation starts.
        LinearLayout lv = (LinearLayout) this.view.findCachedViewById(R.id.fragment_edit_medication_details);
        Intrinsics.checkNotNullExpressionValue(lv, "fragment_edit_medication_details");
        ImageView iv =
                (ImageView) this.view.findCachedViewById(R.id.fragment_edit_medication_header_icon);
        Intrinsics.checkNotNullExpressionValue(iv, "fragment_edit_medication_header_icon");
        // The view, the new state, the section layout and its header icon are passed together with
        // the trailing flag true.
        app.util.DimensionUtils.animateExpand(
                editView, isExpanded, lv, iv,  true);
    }
}
