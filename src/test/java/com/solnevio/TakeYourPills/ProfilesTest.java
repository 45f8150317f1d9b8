/*
 * Robolectric tests for profiles and settings, reached through MainActivity's drawer with
 * selectNavItem. @Before resets the app data, builds a resumed MainActivity and keeps its
 * ProfileStore for the asserts. The helpers act as a user would: opening screens, tapping the add
 * button, typing names and pressing Save. The results are then read back from both the store and
 * the laid-out views. screen() must lay out the window before row() searches the list, or the
 * RecyclerView has no rows to match.
 */
package com.solnevio.TakeYourPills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.solnevio.TakeYourPills.DataLayerTest.saveMedication;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;
import app.errors.TimeZoneAdjuster;
import app.history.SettingsFragment;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.Profile;
import app.reminder.ReminderKind;
import app.util.ProfileStore;
import com.solnevio.TakeYourPills.services.NotificationBroadcastReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/** Profiles and settings, from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private MainActivity activity;
    private ProfileStore profiles;

    @Before
    public void start() throws Exception {
        DataLayerTest.startApp();
        // setup() takes the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        profiles = App.getInstance().getProfileStore();
    }

    @Test
    public void profileListMarksTheActiveProfile() {
        addProfile("Ann");
        // The activate buttons' label is stripped, so only names remain, in list order: the
        // default "Me" first, then "Ann".
        assertEquals("Me\nAnn", texts(screen()).replace("\nActivate", ""));
        // The active profile's row hides its activate button; inactive rows show it.
        assertEquals(View.GONE, row("Me").findViewById(R.id.fragment_profile_activate).getVisibility());
        assertEquals(View.VISIBLE, row("Ann").findViewById(R.id.fragment_profile_activate).getVisibility());
    }

    @Test
    public void addTakesANonEmptyFirstNameAndSavesAnInactiveProfile() {
        open(R.id.nav_profiles);
        activity.findViewById(R.id.fabAppBar).performClick();
        idle();
        assertEquals("New profile", activity.getSupportActionBar().getTitle());
        View save = activity.findViewById(R.id.fragment_new_profile_save);
        // Save stays disabled until a first name is entered.
        assertFalse(save.isEnabled());
        ((EditText) activity.findViewById(R.id.fragment_new_profile_first_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.fragment_new_profile_last_name)).setText("Lee");
        save.performClick();
        idle();
        Profile ann = find(profiles.getItems(true), "Ann");
        assertEquals("Ann Lee", ann.displayName());
        // A new profile is saved inactive, so adding one does not switch profiles.
        assertFalse(ann.active);
        // Saving returns to the list, whose title is "Profiles".
        assertEquals("Profiles", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void rowTapEditsTheProfile() {
        addProfile("Ann");
        row("Ann").performClick();
        idle();
        assertEquals("Edit profile", activity.getSupportActionBar().getTitle());
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.fragment_new_profile_first_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.fragment_new_profile_last_name)).setText("Lee");
        activity.findViewById(R.id.fragment_new_profile_save).performClick();
        idle();
        // Editing keeps two profiles, "Me" and "Ann", so the edit updated the row instead of
        // adding one.
        assertEquals(2, profiles.getItems(true).size());
        assertEquals("Ann Lee", find(profiles.getItems(false), "Ann").displayName());
    }

    @Test
    public void activatingAProfileShowsItsMedicationsToday() {
        Profile me = profiles.getActiveProfile();
        Profile ann = addProfile("Ann");
        // The asserts rely on saveMedication storing under whichever profile is active at that
        // moment: Aspirin under Me, Vitamin D under Ann.
        saveMedication("Aspirin", ReminderKind.Notification, LocalDate.now(), LocalTime.NOON);
        profiles.setActive(ann);
        saveMedication("Vitamin D", ReminderKind.Notification, LocalDate.now(), LocalTime.NOON);
        profiles.setActive(me);
        App.getInstance().getMedicationsStore().getItems(true);
        // The selected date is moved three days ahead, so the test can see activation reset it to
        // today.
        activity.setSelectedDate(LocalDate.now().plusDays(3));
        open(R.id.nav_profiles);
        row("Ann").findViewById(R.id.fragment_profile_activate).performClick();
        idle();
        assertTrue(find(profiles.getItems(true), "Ann").active);
        assertEquals(LocalDate.now(), activity.getSelectedDate());
        // The toolbar title becomes the newly active profile's name.
        assertEquals("Ann", activity.getSupportActionBar().getTitle());
        String shown = texts(screen());
        assertTrue(shown, shown.contains("Vitamin D"));
        assertFalse(shown, shown.contains("Aspirin"));
    }

    @Test
    public void onlyAnInactiveProfileCanBeDeleted() {
        addProfile("Ann");
        row("Me").performClick();
        idle();
        // The delete action is hidden while editing the active profile.
        assertFalse(menu().findItem(R.id.action_delete).isVisible());
        activity.onBackPressed();
        idle();
        row("Ann").performClick();
        idle();
        // Delete asks for confirmation; the positive button confirms it.
        menu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only "Me" is left in the visible list.
        assertEquals("Me", texts(screen()));
        assertEquals(1, profiles.getItems(true).size());
        // The store keeps the active profile, in the database and in memory.
        Profile me = profiles.getActiveProfile();
        profiles.remove(me);
        assertSame(me, profiles.getActiveProfile());
        assertEquals(1, profiles.getItems(true).size());
    }

    @Test
    public void settingsAreStoredAndUsedByTheirReaders() {
        App app = App.getInstance();
        Medication aspirin = saveMedication("Aspirin", ReminderKind.Notification, LocalDate.now(), LocalTime.NOON);
        // A dose is recorded so there is a last dose that could be shown; the final assert checks
        // the disabled setting hides it.
        app.getMedicationsStore().addHistory(aspirin, new HistoryItem(LocalDateTime.now(), null));
        // The time zone id is set to a fixed zone before AutoAdjustTimeZone is toggled;
        // adjustTimeZone is then expected to report false.
        app.getUserPreferencesStore().putItem("TimeZoneId", "Asia/Tokyo");
        SettingsFragment settings = (SettingsFragment) open(R.id.nav_settings);
        EditTextPreference snooze = settings.findPreference("SnoozeDuration");
        snooze.setText("15");
        // The summary is built from the stored value.
        assertEquals("15 minutes", snooze.getSummary());
        // One click turns ShowLastDose to "false", as the assert checks.
        settings.<Preference>findPreference("ShowLastDose").performClick();
        settings.<Preference>findPreference("AutoAdjustTimeZone").performClick();
        assertEquals("false", app.getUserPreferencesStore().getItems().get("ShowLastDose"));

        Intent snoozeIntent = new Intent("NotificationSnooze").putExtra("medicationId", aspirin.uid)
                .putExtra("profileId", profiles.getActiveProfile().id).putExtra("triggerTimeId", aspirin.schedule.triggerTimes.get(0).id);
        new NotificationBroadcastReceiver().onReceive(app, snoozeIntent);
        // The toast shows 15 minutes, so the receiver reads the snooze duration just set in
        // settings.
        assertEquals("Snoozed for 15 minutes", ShadowToast.getTextOfLatestToast());
        assertFalse(TimeZoneAdjuster.INSTANCE.adjustTimeZone(app));
        open(R.id.nav_medications);
        // With ShowLastDose off, the medication card hides its last-taken line.
        assertEquals(View.GONE, screen().findViewById(R.id.view_med_reminder_last_taken).getVisibility());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private androidx.fragment.app.Fragment open(int navItem) {
        // Navigation runs on the looper, so the returned fragment is the one just shown.
        activity.selectNavItem(navItem);
        idle();
        return activity.getCurrentFragment();
    }

    /** Adds a profile as a user does: the profile list's add button, a first name, Save. */
    private Profile addProfile(String firstName) {
        open(R.id.nav_profiles);
        activity.findViewById(R.id.fabAppBar).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.fragment_new_profile_first_name)).setText(firstName);
        activity.findViewById(R.id.fragment_new_profile_save).performClick();
        idle();
        return find(profiles.getItems(false), firstName);
    }

    private static Profile find(java.util.List<Profile> items, String firstName) {
        // The first profile with that first name wins; get() throws NoSuchElementException if none
        // matches.
        return items.stream().filter(p -> p.firstName.equals(firstName)).findFirst().get();
    }

    /** The current screen's view, laid out. */
    private View screen() {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at its current size so the RecyclerView creates
        // its rows. The fragment's own view is returned, not the decor.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return activity.getCurrentFragment().getView();
    }

    /** The profile list's row showing the name. */
    private View row(String name) {
        // The cast holds only on the profile list, whose fragment view is a RecyclerView.
        RecyclerView list = (RecyclerView) screen();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches if its text begins with the name, so "Ann" would also match a row
            // starting "Anna".
            if (texts(list.getChildAt(i)).startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The shown texts, one a line. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        // Empty TextViews are skipped, so they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // A newline goes only between non-empty parts, with none leading or trailing.
                    // That is why the exact compare with "Me\nAnn" can work.
                    texts.append(texts.length() > 0 ? "\n" : "").append(child);
                }
            }
        }
        return texts.toString();
    }
}
