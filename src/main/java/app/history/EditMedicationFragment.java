/*
 * Screen for creating or editing one medication, with all data held in a MedicationEditViewModel
 * obtained lazily and scoped to this fragment. onCreate asks the view model to load the medication
 * named by the "medicationId" argument whenever arguments exist. onViewCreated then wires the
 * title listener, the reminder switch and the save button. The save button, the Done menu item and
 * the title listener together keep saving available only while the title is non-empty. Views are
 * found through findViewCached, whose map is cleared when the view is destroyed, so views from an
 * earlier view hierarchy are not handed out again.
 */
package app.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.EditMedicationDetailsView;
import com.solnevio.TakeYourPills.views.SetReminderScheduleView;
import com.solnevio.TakeYourPills.views.SetReminderTimeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.medication.data.MedicationEditViewModel;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

/**
 * The [EditMedicationFragment] fragment is used when creating a new medication, and when editing
 * an existing medication. The default arguments does not specify an existing medication, resulting
 * in a new medication to be created. To edit an existing medication, a "medicationId" argument
 * is required.
 *
 * All medication details are managed by a MedicationEditViewModel.
 */
public final class EditMedicationFragment extends BaseFragment
        implements EditMedicationDetailsView.TitleChangedListener, SetReminderTimeView.OnReminderToggledListener {
    public static final int NO_INDEX = 0;
    /**
     * Maps Integer view ids to views found under getView(). It is created on the first lookup and
     * cleared in onDestroyView and onHideKeyboard.
     */
    public HashMap viewCache;
    /**
     * Resolved on the first getViewModel3 call. The provider is keyed to this fragment, so the
     * same view model instance outlives configuration changes of the fragment's view.
     */
    public final Lazy viewModelLazy =
            LazyKt.lazy(new Function0<MedicationEditViewModel>() {
                @Override
                public MedicationEditViewModel invoke() {
                    return (MedicationEditViewModel) new ViewModelProvider(EditMedicationFragment.this).get(MedicationEditViewModel.class);
                }
            });
    /**
     * Set in onCreateOptionsMenu and nulled in onDestroyView, so every use checks for null; the
     * title can change before the menu exists.
     */
    public MenuItem doneMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu, and the Done item
        // would not exist.
        setHasOptionsMenu(true);
        Bundle arguments = this.getArguments();
        // If arguments exist but lack "medicationId", getString returns null and that null is what
        // loadMedication receives.
        if (arguments != null) {
            MedicationEditViewModel viewModel = this.getViewModel3();
            viewModel.loadMedication(arguments.getString("medicationId"));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_medication, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem item = doneMenuItem;
        // Visibility and enabled state both follow the current title, so an empty title hides and
        // disables Done, the same rule onTitleChanged applies while typing.
        if (item != null) {
            item.setVisible(this.getViewModel3().getMedication().title.length() > 0);
        }
        item = doneMenuItem;
        if (item != null) {
            item.setEnabled(this.getViewModel3().getMedication().title.length() > 0);
        }
    }

    @Override
    public void onDestroyView() {
        // The menu item reference is dropped and the view cache emptied, so findViewCached
        // searches the next view hierarchy instead of returning detached views.
        doneMenuItem = null;
        super.onDestroyView();
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onToggled(boolean active) {
        ((SetReminderScheduleView) this.findViewCached(R.id.fragment_edit_medication_set_reminder_schedule)).updateVisibility(true);
    }

    @Override
    public String getTitle() {
        String title;
        if (this.getViewModel3().isNewMedication) {
            title = this.getString(R.string.page_title_edit_medication);
        } else {
            title = this.getString(R.string.page_title_new_medication);
        }

        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the loaded title once so the save button and Done item start in the right state
        // before any typing happens.
        this.onTitleChanged(this.getViewModel3().getMedication().title);
        ((EditMedicationDetailsView) this.findViewCached(R.id.fragment_edit_medication_details_view)).setOnMedicationTitleChangedListener(this);
        ((SetReminderTimeView) this.findViewCached(R.id.fragment_edit_medication_set_reminder_time)).syncSwitchState(this.getViewModel3().hasReminder, false);
        ((SetReminderTimeView) this.findViewCached(R.id.fragment_edit_medication_set_reminder_time)).setOnReminderToggledListener(this);
        ((MaterialButton) this.findViewCached(R.id.fragment_edit_medication_save)).setOnClickListener(new MaterialButton.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditMedicationFragment.this.saveAndClose();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
                builder.setTitle(getString(R.string.fragment_edit_medication_delete_title, getViewModel3().getMedication().title));
                builder.setMessage(getString(R.string.fragment_edit_medication_delete_message));
                // Deletion runs only when the user confirms. The listener receives this fragment;
                // the cancel button does nothing beyond closing the dialog.
                builder.setPositiveButton(R.string.fragment_edit_medication_delete_okay, new DeleteMedicationListener(this));
                builder.setNegativeButton(R.string.fragment_edit_medication_delete_cancel, DoNothingClickListener.INSTANCE);
                builder.show();
                break;
            case R.id.action_done:
                this.saveAndClose();
                break;
            default:
                // Returning false lets other handlers process menu items this screen does not own.
                return false;
        }

        return true;
    }

    /**
     * Saves through the view model, then pops the back stack. The save is requested first, while
     * the fragment is still attached and requireActivity cannot throw IllegalStateException.
     */
    public final void saveAndClose() {
        MedicationEditViewModel viewModel = this.getViewModel3();
        FragmentActivity activity = this.requireActivity();
        viewModel.saveMedication(activity);
        activity = this.requireActivity();
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onHideKeyboard() {
        // Emptying the cache makes the next findViewCached call search the view tree again for
        // every id.
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public String getScreenTag() {
        return "EditMedicationFragment";
    }

    /**
     * Looks up a view of this fragment by id, caching the result.
     */
    public View findViewCached(int id) {
        // The map is created on demand. On a miss with no root view, null is returned and nothing
        // is cached. On a miss with a root, whatever findViewById returns is stored, even null,
        // and a stored null reads back as a miss, so that id is searched again next time.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_medication, container, false);
    }

    public final MedicationEditViewModel getViewModel3() {
        return (MedicationEditViewModel) viewModelLazy.getValue();
    }

    @Override
    public boolean canNavigateAway() {
        // Returning false keeps the user here while the dialog decides. The positive button pops
        // the back stack without calling saveMedication. The negative button only closes the
        // dialog, leaving the screen open.
        if (getViewModel3().hasUnsavedChanges()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireActivity());
            builder.setTitle(R.string.modified_save_alert_title);
            builder.setMessage(R.string.modified_save_alert_message);
            builder.setPositiveButton(R.string.modified_save_alert_yes_button, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    FragmentActivity activity = requireActivity();
                    activity.getSupportFragmentManager().popBackStack();
                }
            });
            builder.setNegativeButton(R.string.modified_save_alert_no_button, NoOpDialogListener.INSTANCE);
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onTitleChanged(CharSequence text) {
        // A null or empty title counts as missing. For example, "" disables the save button and
        // disables and hides Done, while "A" enables and shows both.
        boolean hasTitle = !(text == null || text.length() == 0);
        MaterialButton saveButton = (MaterialButton) this.findViewCached(R.id.fragment_edit_medication_save);
        saveButton.setEnabled(hasTitle);
        MenuItem item = doneMenuItem;
        if (item != null) {
            item.setEnabled(hasTitle);
        }

        item = doneMenuItem;
        if (item != null) {
            item.setVisible(hasTitle);
        }
    }
}
