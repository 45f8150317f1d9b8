package app.medication.data;

import androidx.lifecycle.ViewModel;

import app.reminder.Profile;

/**
 * State of ProfileEditorFragment: the stored profile, the working copy the fields edit, and
 * whether an existing profile is being edited.
 */
public final class ProfileViewModel extends ViewModel {
    public boolean loaded;

    public Profile originalProfile;

    public boolean editing;

    public Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
