/*
 * Screen for creating a profile or editing an existing one's first and last name. onCreate fills
 * the view model once: the profile named by the ARG_PROFILE_ID argument, or a blank profile when
 * none is found, kept as an untouched original plus an editable copy. The view model outlives view
 * re-creation, and its loaded flag stops a second onCreate from wiping edits. Text watchers write
 * typed names into the copy and turn the save button and done item on or off depending on whether
 * the first name is non-empty. saveProfile updates or inserts through the profile store and pops
 * the back stack. canNavigateAway compares the copy with the original to ask before discarding
 * changes.
 */
package app.history;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.medication.data.ProfileViewModel;
import app.reminder.Profile;
import app.util.InsertProfile;
import app.util.ProfileStore;
import app.util.SaveProfileAction;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Lazy;
import app.util.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.threeten.bp.LocalDateTime;

public final class ProfileEditorFragment extends BaseFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreateOptionsMenu and cleared in onDestroyView; it is null until the menu is built,
     * so every use checks it first.
     */
    public MenuItem doneMenuItem;

    /**
     * Maps a view id to the view found for it; created on first lookup and emptied when the view
     * is destroyed.
     */
    public HashMap viewCache;
    /**
     * Resolved by ViewModelInitializer on the first getViewModel call; later calls get the same
     * instance.
     */
    public final Lazy viewModel = AppUtils.lazy(new ViewModelInitializer());

    /**
     * Emptied in onDestroyView so views from a destroyed layout are not handed out for the next
     * one.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for the id, or looks it up under getView() and caches it; with no
     * root view it returns null without caching, so a later call looks again.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View childAt;
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                childAt = rootView.findViewById(viewId);
                hashMap.put(Integer.valueOf(viewId), childAt);
            } else {
                childAt = null;
            }
        } else {
            childAt = view;
        }
        return childAt;
    }

    @Override
    public void onCreate(Bundle bundle) {
        String profileId;
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            profileId = arguments.getString("ARG_PROFILE_ID");
        } else {
            profileId = null;
        }
        ProfileViewModel model = getViewModel();
        // Skips loading when the view model already holds a profile, keeping edits made before the
        // fragment was re-created.
        if (!model.loaded) {
            Profile found = null;
            if (profileId != null) {
                found = App.getInstance().getProfileStore().findProfile(profileId);
            }
            if (found != null) {
                model.originalProfile = found;
                model.editing = true;
            } else {
                // No stored profile matched, or no id was passed: start from an empty new profile
                // with blank names.
                model.originalProfile = new Profile("", "", false, null, null, null, null, null, null, 504);
                model.editing = false;
            }
            Profile original = model.originalProfile;
            // Guard that fails loudly if neither branch above assigned the original.
            if (original == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_originalProfile");
                throw null;
            }
            String firstName = original.firstName;
            String lastName = original.lastName;
            boolean active = original.active;
            LocalDateTime dateOfBirth = original.dateOfBirth;
            String imagePath = original.imagePath;
            LocalDateTime createdAt = original.createdAt;
            LocalDateTime updatedAt = original.updatedAt;
            LocalDateTime deletedAt = original.deletedAt;
            String id = original.id;
            // These checks throw if the original's first name or id is null, since the copy needs
            // both.
            Intrinsics.checkNotNullParameter(firstName, "firstName");
            Intrinsics.checkNotNullParameter(id, "id");
            // Edits go to a copy so they can be compared with the original
            model.profile = new Profile(firstName, lastName, active, dateOfBirth, imagePath, createdAt, updatedAt, deletedAt, id);
            // Set only after the copy exists, so a failure above leaves the model unloaded and the
            // next onCreate retries.
            model.loaded = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(menuInflater, "inflater");
        menuInflater.inflate(R.menu.edit_profile, menu);
        // The done item starts hidden; only updateSaveState shows it, and only once the menu
        // exists.
        this.doneMenuItem = menu.findItem(R.id.action_done);
        MenuItem findItem = this.doneMenuItem;
        if (findItem != null) {
            findItem.setVisible(false);
        }
        // Delete stays visible only when editing an existing profile that is not active; a new
        // profile, or any active one, gets the item hidden and disabled.
        if (!getViewModel().editing || getViewModel().getProfile().active) {
            MenuItem findItem2 = menu.findItem(R.id.action_delete);
            if (findItem2 != null) {
                findItem2.setVisible(false);
                findItem2.setEnabled(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.fragment_new_profile, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        this.doneMenuItem = null;
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        int itemId = menuItem.getItemId();
        // Delete asks for confirmation, with DeleteProfileListener on the positive button;
        // returning true marks the item handled, false passes unknown items on.
        if (itemId == R.id.action_delete) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            // The title is formatted with the display name of the edited copy, so it reflects
            // unsaved name changes.
            String string = getString(R.string.fragment_edit_medication_delete_title, getViewModel().getProfile().displayName());
            builder.setTitle(string);
            builder.setMessage(R.string.fragment_new_profile_delete_message);
            builder.setPositiveButton(R.string.fragment_edit_medication_delete_okay, new DeleteProfileListener(this));
            builder.setNegativeButton(R.string.fragment_edit_medication_delete_cancel, IgnoreClickListener.INSTANCE);
            builder.show();
        } else if (itemId == R.id.action_done) {
            saveProfile();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String getScreenTag() {
        return "NewProfileFragment";
    }

    @Override
    public String getTitle() {
        // The editing flag set in onCreate picks the title: an existing profile found by id gives
        // the edit title, otherwise the new-profile title.
        if (getViewModel().editing) {
            String string = getString(R.string.page_title_edit_profile);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.page_title_edit_profile)");
            return string;
        }
        String string2 = getString(R.string.page_title_new_profile);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(R.string.page_title_new_profile)");
        return string2;
    }

    @Override
    public boolean canNavigateAway() {
        ProfileViewModel model = getViewModel();
        Profile original = model.originalProfile;
        if (original == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_originalProfile");
            throw null;
        }
        if (original.equals(model.getProfile())) {
            return true;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setTitle(R.string.modified_save_alert_title);
        builder.setMessage(R.string.modified_save_alert_message);
        builder.setPositiveButton(R.string.modified_save_alert_yes_button, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                FragmentActivity requireActivity = ProfileEditorFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                requireActivity.getSupportFragmentManager().popBackStack();
            }
        });
        // The negative button just closes the dialog, keeping the user on this screen with the
        // edits intact.
        builder.setNegativeButton(R.string.modified_save_alert_no_button, NoOpClickListener.INSTANCE);
        builder.show();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Fields are filled from the edited copy, so text typed before a re-creation comes back.
        TextInputEditText textInputEditText = (TextInputEditText) _$_findCachedViewById(R.id.fragment_new_profile_first_name);
        textInputEditText.setText(getViewModel().getProfile().firstName);
        TextInputEditText textInputEditText2 = (TextInputEditText) _$_findCachedViewById(R.id.fragment_new_profile_last_name);
        textInputEditText2.setText(getViewModel().getProfile().lastName);
        // The initial state follows the current first name: a new blank profile starts with saving
        // disabled.
        updateSaveState(getViewModel().getProfile().firstName.length() > 0);
        ((MaterialButton) _$_findCachedViewById(R.id.fragment_new_profile_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileEditorFragment.this.saveProfile();
            }
        });
        TextInputEditText textInputEditText3 = (TextInputEditText) _$_findCachedViewById(R.id.fragment_new_profile_first_name);
        Intrinsics.checkNotNullExpressionValue(textInputEditText3, "fragment_new_profile_first_name");
        textInputEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Saving is enabled only for a non-empty first name; null or empty text disables
                // it.
                ProfileEditorFragment.this.updateSaveState(!(charSequence == null || charSequence.length() == 0));
                Profile profile = ProfileEditorFragment.this.getViewModel().getProfile();
                String firstName = String.valueOf(charSequence);
                Objects.requireNonNull(profile);
                Intrinsics.checkNotNullParameter(firstName, "<set-?>");
                profile.firstName = firstName;
            }
        });
        TextInputEditText textInputEditText4 = (TextInputEditText) _$_findCachedViewById(R.id.fragment_new_profile_last_name);
        Intrinsics.checkNotNullExpressionValue(textInputEditText4, "fragment_new_profile_last_name");
        textInputEditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The last name has no effect on the save state; any text, including empty, is
                // stored.
                ProfileEditorFragment.this.getViewModel().getProfile().lastName = String.valueOf(charSequence);
            }
        });
    }

    /**
     * Editing path: stamps updatedAt, persists through SaveProfileAction and replaces the
     * in-memory entry with the same id. New path: stamps createdAt, forces active to false,
     * inserts through InsertProfile and appends. Both paths then leave the screen.
     */
    public final void saveProfile() {
        ProfileViewModel model = getViewModel();
        if (model.editing) {
            ProfileStore store = App.getInstance().getProfileStore();
            Profile profile = model.getProfile();
            Objects.requireNonNull(store);
            Intrinsics.checkNotNullParameter(profile, "item");
            // Loads the store before its items list is touched; the null check below is the guard
            // if it is still unset.
            store.ensureLoaded();
            // One timestamp is used for both the profile field and the database action, so the two
            // agree.
            LocalDateTime now = LocalDateTime.now();
            profile.updatedAt = now;
            store.databaseHelper.use(new SaveProfileAction(store, profile, now));
            List<Profile> items = store.items;
            if (items == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_items");
                throw null;
            }
            // Replace the stored entry that has the same id
            int index = 0;
            // With stored ids [a, b, c] and a profile id of b, the loop stops at index 1 and
            // set(1) replaces it; with no match, index becomes -1, which List.set rejects with an
            // exception.
            Iterator<Profile> iterator = items.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                if (Intrinsics.areEqual(iterator.next().id, profile.id)) {
                    break;
                }
                index++;
            }
            items.set(index, profile);
            AnalyticsService.INSTANCE.logEvent(EventName.edit_profile);
        } else {
            ProfileStore store = App.getInstance().getProfileStore();
            Profile profile = model.getProfile();
            Objects.requireNonNull(store);
            Intrinsics.checkNotNullParameter(profile, "item");
            store.ensureLoaded();
            LocalDateTime now2 = LocalDateTime.now();
            profile.createdAt = now2;
            // New profiles always start inactive, whatever the copy held.
            profile.active = false;
            store.databaseHelper.use(new InsertProfile(store, profile, now2));
            List<Profile> items = store.items;
            if (items == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_items");
                throw null;
            }
            // The in-memory list gains the profile at its end after the database insert is issued.
            items.add(profile);
            AnalyticsService.INSTANCE.logEvent(EventName.new_profile);
        }
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        requireActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Enables the save button and both enables and shows the done item; the button lookup needs
     * the view to exist, while the done item is skipped until the menu is built.
     */
    public final void updateSaveState(boolean enabled) {
        MaterialButton materialButton = (MaterialButton) _$_findCachedViewById(R.id.fragment_new_profile_save);
        Intrinsics.checkNotNullExpressionValue(materialButton, "fragment_new_profile_save");
        materialButton.setEnabled(enabled);
        MenuItem menuItem = this.doneMenuItem;
        if (menuItem != null) {
            menuItem.setEnabled(enabled);
        }
        MenuItem menuItem2 = this.doneMenuItem;
        if (menuItem2 != null) {
            menuItem2.setVisible(enabled);
        }
    }

    /**
     * Holds no members; the marker constructor argument is ignored.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    public final ProfileViewModel getViewModel() {
        return (ProfileViewModel) this.viewModel.getValue();
    }

    /** Creates the fragment's view model on first access. */
    private final class ViewModelInitializer extends Lambda implements Function0 {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            // The provider is scoped to this fragment, so the model survives view re-creation but
            // is not shared with other fragments.
            return (ProfileViewModel) new ViewModelProvider(ProfileEditorFragment.this).get(ProfileViewModel.class);
        }
    }
}
