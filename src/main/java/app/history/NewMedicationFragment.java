/*
 * Runs a two-step form for a medication: the first step shows the details with a next action, and
 * showReminderStep adds the reminder time, schedule and dosage cards and swaps next for save.
 * State lives in a MedicationEditViewModel scoped to this fragment. Its showTimePicker and
 * hasReminder flags decide which buttons and menu items show, and the title's length decides
 * whether they are enabled. Views are found through findCachedView and kept by id until the view
 * is destroyed. Saving stores the medication, hands its uid to MainActivity and pops the back
 * stack; leaving with unsaved changes asks first.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.medication.data.MedicationEditViewModel;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.EditMedicationDetailsView;
import com.solnevio.TakeYourPills.views.EditMedicationDosageView;
import com.solnevio.TakeYourPills.views.SetReminderScheduleView;
import com.solnevio.TakeYourPills.views.SetReminderTimeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

/**
 * Fragment with form to create or edit a medication.
 */
public final class NewMedicationFragment extends BaseFragment implements EditMedicationDetailsView.TitleChangedListener, SetReminderTimeView.OnReminderToggledListener {
    /**
     * Stays null until addReminderViews creates the schedule card; onToggled relies on it, and the
     * reminder card that registers this fragment for toggles is built in that same call.
     */
    public SetReminderScheduleView _setReminderScheduleView;
    /**
     * Built on the first getValue with a ViewModelProvider owned by this fragment, so the same
     * model and its flags outlive the fragment's view and configuration changes.
     */
    public final Lazy      viewModel = LazyKt.lazy(
            new Function0<MedicationEditViewModel>() {
                @Override
                public final MedicationEditViewModel invoke() {
                    final ViewModelProvider $receiver = new ViewModelProvider(
                            NewMedicationFragment.this);
                    return (MedicationEditViewModel)$receiver.get(
                            MedicationEditViewModel.class);
                }
            });
    /**
     * Both items are set in onCreateOptionsMenu and cleared in onDestroyView, so each use checks
     * for null first.
     */
    public MenuItem nextMenuItem;
    public MenuItem doneMenuItem;
    /**
     * Maps a view id, boxed to Integer, to the View found for it; created lazily by
     * findCachedView.
     */
    public HashMap        viewCache;

    public NewMedicationFragment() {
    }

    @Override
    public String                   getScreenTag() {
        return "NewMedicationFragment";
    }

    @Override
    public String                   getTitle() {
        String title;
        if (getViewModel()
                .isNewMedication) {
            title = this.getString(R.string.page_title_edit_medication);
        } else {
            title = this.getString(R.string.page_title_new_medication);
        }

        return title;
    }

    @Override
    public void                     onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and both menu items stay null.
        this.setHasOptionsMenu(true);
        // Runs before onViewCreated, which reads getMedication().title straight away.
        this.getViewModel()
                .loadMedication(null);
    }

    @Override
    public View                     onCreateView(
             LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_new_medication, container, false);
    }

    @Override
    public void                     onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EditMedicationDetailsView)this.findCachedView(R.id.fragment_new_medication_details_view))
                .setOnMedicationTitleChangedListener((EditMedicationDetailsView.TitleChangedListener)this);
        // A blank loaded title starts next and save disabled until onTitleChanged reports text.
        this.setActionsEnabled(this.getViewModel()
                .getMedication().title.length() > 0);
        ((MaterialButton)this.findCachedView(R.id.fragment_new_medication_save))
                .setOnClickListener(new ClickListener(0, this));
        // The reminder cards are made in code, not in the layout, so a view recreated after the
        // reminder step must rebuild them from the flag kept in the model.
        if (this.getViewModel()
                .showTimePicker) {
            this.addReminderViews();
        }

        ((MaterialButton)this.findCachedView(R.id.fragment_new_medication_next))
                .setOnClickListener(new ClickListener(1, this));
    }

    public final MedicationEditViewModel getViewModel() {
        return (MedicationEditViewModel)this.viewModel.getValue();
    }

    /**
     * The order matters: the model saves first, then its medication's uid goes to MainActivity as
     * pendingMedicationId, then this fragment pops itself off the back stack.
     */
    public final void                    saveMedication() {
        final FragmentActivity activity = this.requireActivity();
        this.getViewModel()
                .saveMedication(activity);
        // Assumes the host activity is a MainActivity; any other host fails this cast.
        final MainActivity act = (MainActivity)activity;
        act.pendingMedicationId = this.getViewModel()
                .getMedication().uid;
        act.getSupportFragmentManager()
                .popBackStack();
    }

    /**
     * Builds three cards in code, styles them alike and appends them to the reminder container in
     * the order time, schedule, dosage; then shows save and hides next.
     */
    public final void                    addReminderViews() {
        final FragmentActivity timeContext = this.requireActivity();
        final SetReminderTimeView reminderView = new SetReminderTimeView(timeContext);
        this.styleCardView((CardView) reminderView);
        reminderView.syncSwitchState(true, true);
        reminderView.setOnReminderToggledListener(this);
        final FragmentActivity scheduleContext = this.requireActivity();
        this._setReminderScheduleView = new SetReminderScheduleView(scheduleContext);
        // 0 is View.VISIBLE; the 8 further down is View.GONE.
        this._setReminderScheduleView.setVisibility(0);
        this.styleCardView((CardView)this._setReminderScheduleView);
        final FragmentActivity dosageContext = this.requireActivity();
        final EditMedicationDosageView dosageView = new EditMedicationDosageView(dosageContext);
        dosageView.setVisibility(0);
        this.styleCardView((CardView) dosageView);
        ((LinearLayout)this.findCachedView(R.id.fragment_new_medication_reminder_container))
                .addView(reminderView);
        ((LinearLayout)this.findCachedView(R.id.fragment_new_medication_reminder_container))
                .addView(this._setReminderScheduleView);
        ((LinearLayout)this.findCachedView(R.id.fragment_new_medication_reminder_container))
                .addView(dosageView);
        MaterialButton button = (MaterialButton)this.findCachedView(R.id.fragment_new_medication_save);
        button.setVisibility(0);
        button = (MaterialButton)this.findCachedView(R.id.fragment_new_medication_next);
        button.setVisibility(8);
        // The menu may not exist yet; in that case onCreateOptionsMenu later reads showTimePicker
        // and reaches the same next-hidden, done-shown state.
        MenuItem menuItem = this.nextMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }

        menuItem = this.doneMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(true);
        }

    }

    /**
     * Uses the cardElevation dimension as both the elevation and the corner radius, so the two
     * always match.
     */
    public final void                    styleCardView( CardView cardView) {
        float elevation = cardView.getResources()
                .getDimension(R.dimen.cardElevation);
        cardView.setCardElevation(elevation);
        cardView.setRadius(elevation);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1, -2);
        // The cast drops the fraction, so a halfPadding of 8.75 px becomes an 8 px margin on every
        // side.
        int margin = (int)cardView.getResources()
                .getDimension(R.dimen.halfPadding);
        layoutParams.setMargins(margin, margin, margin, margin);
        cardView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Next shows only in the first step with a title; done shows only in the reminder step with a
     * title, and is enabled exactly when shown. For example, with showTimePicker false and the
     * title "A", next is visible and done is hidden and disabled.
     */
    @Override
    public void                     onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        inflater.inflate(R.menu.new_medication, menu);
        this.nextMenuItem = menu.findItem(R.id.action_next);
        MenuItem menuItem = this.nextMenuItem;
        boolean showDone = true;
        if (menuItem != null) {
            menuItem.setVisible(!this.getViewModel()
                    .showTimePicker && this.getViewModel()
                    .getMedication().title.length() > 0);
        }

        // showDone starts true and is cleared when either the reminder step is not shown or the
        // title is empty.
        if (!this.getViewModel()
                .showTimePicker || this.getViewModel()
                .getMedication().title.length() == 0) {
            showDone = false;
        }

        this.doneMenuItem = menu.findItem(R.id.action_done);
        menuItem = this.doneMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(showDone);
        }

        menuItem = this.doneMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(showDone);
        }

    }

    /**
     * Mirrors the two buttons; returning false for any other id leaves that item to other
     * handlers.
     */
    @Override
    public boolean                  onOptionsItemSelected( MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.action_done:
                this.saveMedication();
                break;
            case R.id.action_next:
                this.showReminderStep();
                break;
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Enables both buttons and both menu items together. Next stays visible only while enabled and
     * outside the reminder step. Done's visibility follows enabled only once hasReminder is set;
     * before that it is left as it was. For example, clearing the title in the reminder step
     * disables both items and hides next and done.
     */
    public final void                    setActionsEnabled(boolean enabled) {
        MaterialButton button = (MaterialButton)this.findCachedView(R.id.fragment_new_medication_next);
        button.setEnabled(enabled);
        button = (MaterialButton)this.findCachedView(R.id.fragment_new_medication_save);
        button.setEnabled(enabled);
        MenuItem menuItem = this.nextMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }

        menuItem = this.nextMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(enabled && !this.getViewModel()
                    .showTimePicker);
        }

        menuItem = this.doneMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }

        if (this.getViewModel()
                .hasReminder) {
            menuItem = this.doneMenuItem;
            if (menuItem != null) {
                menuItem.setVisible(enabled);
            }
        }

    }

    /**
     * Null and empty titles both count as blank, so typing the first character enables the actions
     * and deleting the last one disables them.
     */
    @Override
    public void                     onTitleChanged( CharSequence title) {
        this.setActionsEnabled(!(title == null
                || title.length() == 0));
    }

    /**
     * The flags are set before the cards are added, so menu rebuilds and view recreation see the
     * reminder step.
     */
    public final void                    showReminderStep() {
        this.getViewModel()
                .hasReminder = true;
        this.getViewModel()
                .showTimePicker = true;
        this.addReminderViews();
        this.hideKeyboard(false);
        final ScrollView scrollView = (ScrollView)this.findCachedView(R.id.fragment_new_medication_scroll_view);
        // Posting defers the scroll until the current UI work has run, after the new cards have
        // been added to the container.
        scrollView.post(new ScrollToBottomRunnable(scrollView));
    }

    /**
     * GONE (8) rather than INVISIBLE, so the schedule card takes no space while the reminder is
     * off.
     */
    @Override
    public void                     onToggled(boolean reminderOn) {
        SetReminderScheduleView scheduleView = this._setReminderScheduleView;
        scheduleView.setVisibility(reminderOn ? 0 : 8);
    }

    @Override
    public boolean                  canNavigateAway() {
        // With unsaved changes, navigation is refused for now and left to the dialog. Only the yes
        // button calls getSupportFragmentManager().popBackStack(); the other does nothing.
        if (this.getViewModel()
                .hasUnsavedChanges()) {
            final MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this.requireActivity());
            dialogBuilder.setTitle(R.string.modified_save_alert_title);
            dialogBuilder.setMessage(R.string.modified_save_alert_message);
            dialogBuilder.setPositiveButton(R.string.modified_save_alert_yes_button, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    final FragmentActivity activity = NewMedicationFragment.this.requireActivity();
                    activity.getSupportFragmentManager().popBackStack();
                }
            }));
            dialogBuilder.setNegativeButton(R.string.modified_save_alert_no_button, CancelClickListener.instance);
            dialogBuilder.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears only the views, not the menu items; later lookups search the view tree again.
     */
    public void                     clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Menu items and cached views belong to the destroyed view; keeping them would hand out old
     * View objects once a new view is created.
     */
    @Override
    public void                     onDestroyView() {
        this.doneMenuItem = null;
        this.nextMenuItem = null;
        super.onDestroyView();
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    // Looks up a view of the fragment's layout and caches it by id.
    public View                     findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null stored by an earlier failed lookup looks the same as a missing entry, so such ids
        // are searched again on every call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            final View rootView = this.getView();
            // Before the view exists or after it is gone, getView is null; nothing is cached and
            // the caller gets null.
            if (rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                this.viewCache.put(id, view);
            }
        }

        return view;
    }
}
