/*
 * Drives the medication screens of MainActivity under Robolectric: creating a medication from the
 * FAB menu, editing and deleting it, searching and using popups in the medication list, and
 * per-medication history. Each test restarts App and builds the activity, then taps views and
 * dialogs or calls their listeners directly. It idles the main looper after each step so fragments
 * and stores finish their work. Results are checked against the store, raw SQL through
 * DataLayerTest.query, the shadow AlarmManager and NotificationManager, and which fragment is
 * current.
 */
package com.solnevio.TakeYourPills;

import static com.solnevio.TakeYourPills.DataLayerTest.query;
import static com.solnevio.TakeYourPills.DataLayerTest.saveMedication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import app.errors.AlarmScheduler;
import app.history.EditMedicationFragment;
import app.history.HistoryAdapter;
import app.history.NewMedicationFragment;
import app.ratedialog.WeekDays;
import app.reminder.HistoryItem;
import app.reminder.IntervalType;
import app.reminder.Medication;
import app.reminder.Reminder;
import app.reminder.ReminderKind;
import app.reminder.TriggerTime;
import com.solnevio.TakeYourPills.fragments.MedHistoryFragment;
import com.solnevio.TakeYourPills.fragments.MedicationListFragment;
import unnamed.MainActivityAction;

/** New and edit medication, its cards, delete, the medication list and per-medication history. */
@RunWith(RobolectricTestRunner.class)
public class MedicationEditTest {
    private App app;
    private MainActivity activity;
    /**
     * Shadow of the app's AlarmManager, used to inspect and fire the alarms the app schedules.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = DataLayerTest.startApp();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what is due, layout passes included. */
    private void idle() {
        // Advancing the clock by 100 ms also runs tasks posted with a short delay, which idling
        // only what is due now would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void show(androidx.fragment.app.Fragment fragment) {
        activity.showFragment(fragment, false);
        idle();
    }

    private void openEditor(Medication medication) {
        EditMedicationFragment fragment = new EditMedicationFragment();
        Bundle arguments = new Bundle();
        // The editor looks the medication up by its uid under the medicationId key.
        arguments.putString("medicationId", medication.uid);
        fragment.setArguments(arguments);
        show(fragment);
    }

    private Medication stored(String uid) {
        return app.getMedicationsStore().findByGuid(uid);
    }

    /** Picks the dropdown entry at the position, as a tap on the open list does. */
    private void choose(int dropdownId, int position) {
        AutoCompleteTextView dropdown = view(dropdownId);
        // The listener is called directly, with the position as both position and id and with no
        // parent or view, so the dropdown need not be open.
        dropdown.getOnItemClickListener().onItemClick(null, null, position, position);
        idle();
    }

    /** Sets the number in the open number picker dialog and taps its Set button. */
    private void pickNumber(int value) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the first NumberPicker found in the dialog's views; the positive button then
        // applies it.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the entry of the popup menu that is showing. */
    private void choosePopupItem(String title) {
        // The latest popup window the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on each item's toString text. Every match is clicked; with no match nothing
            // is clicked and only the idle runs.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking a view before its children, so it returns the first match in
        // layout order, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // Only the child views attached to the RecyclerView, that is the rows laid out, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<LocalTime> times(List<TriggerTime> triggerTimes) {
        List<LocalTime> times = new ArrayList<>();
        // Keeps the time of day only, so triggers compare without their dates.
        for (TriggerTime triggerTime : triggerTimes) times.add(triggerTime.getLocalTime());
        return times;
    }

    @Test
    public void newMedicationFromTheFabMenuIsSavedWithItsCards() {
        new MainActivityAction(2, activity).invoke();
        idle();
        // The action opens NewMedicationFragment, with the details card visible.
        assertTrue(activity.getCurrentFragment() instanceof NewMedicationFragment);
        assertEquals(View.VISIBLE, view(R.id.fragment_edit_medication_details).getVisibility());
        // Next stays disabled until a name is entered.
        assertFalse(view(R.id.fragment_new_medication_next).isEnabled());

        ((EditText) view(R.id.fragment_edit_medication_name)).setText("Aspirin");
        ((EditText) view(R.id.fragment_edit_medication_description)).setText("After food");
        // Shape images are found by tag, and the chosen tag is what gets saved as icon.
        activity.findViewById(R.id.fragment_edit_medication_shape_images).findViewWithTag("ic_shape_capsule").performClick();
        click(R.id.fragment_new_medication_next);
        assertEquals(3, ((LinearLayout) view(R.id.fragment_new_medication_reminder_container)).getChildCount());
        // Adds a second time to the default one, so two triggers are saved.
        click(R.id.fragment_set_reminder_add_reminder_time);
        // Every-x-days opens a number picker, and the 3 picked becomes dayInterval.
        click(R.id.fragment_set_reminder_days_every_x_days);
        pickNumber(3);
        click(R.id.fragment_edit_medication_maximum_24_hour_dose);
        pickNumber(2);
        click(R.id.fragment_new_medication_save);

        Medication saved = stored(activity.pendingMedicationId);
        assertEquals(Arrays.asList("Aspirin", "After food", "ic_shape_capsule", 2), Arrays.asList(saved.title, saved.description, saved.icon, saved.dosageCount));
        assertEquals(Arrays.asList(3, 2), Arrays.asList(saved.schedule.dayInterval, saved.schedule.triggerTimes.size()));
        // Saving schedules the next reminder alarm.
        assertNotNull(alarms.getNextScheduledAlarm());
        // the next reminder's time of day, without a date
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Aspirin saved, next reminder (on .* )?at \\d{1,2}:\\d\\d\\W[AP]M"));
        // Saving leaves the new-medication screen.
        assertFalse(activity.getCurrentFragment() instanceof NewMedicationFragment);
    }

    @Test
    public void reminderEveryFewHoursRingsAnAlarm() {
        new MainActivityAction(2, activity).invoke();
        idle();
        ((EditText) view(R.id.fragment_edit_medication_name)).setText("Insulin");
        click(R.id.fragment_new_medication_next);
        // The enum's value is the position of that option in the dropdown.
        choose(R.id.fragment_set_reminder_frequency, IntervalType.EveryXHours.value);
        click(R.id.fragment_set_reminder_interval_picker);
        // The "4 hours" entry is saved as interval 240, so the interval is held in minutes.
        choosePopupItem("4 hours");
        // Likewise, the kind's code is its position in the dropdown.
        choose(R.id.fragment_set_alarm_type, ReminderKind.Alarm.code);
        click(R.id.fragment_new_medication_save);

        Reminder reminder = stored(activity.pendingMedicationId).schedule;
        assertEquals(Arrays.asList(IntervalType.EveryXHours, 240, ReminderKind.Alarm), Arrays.asList(reminder.frequency, reminder.interval, reminder.notificationType));
        LocalTime start = reminder.triggerTimes.get(0).getLocalTime();
        // On the start date, the second trigger comes four hours after the first.
        assertEquals(start.plusHours(4), times(reminder.triggersOn(reminder.startDate)).get(1));
    }

    @Test
    public void editSavesChangesAndLeavingAsksFirst() {
        Medication medication = saveMedication("Ibuprofen", ReminderKind.Notification, LocalDate.now(), LocalTime.of(8, 0));
        // An alarm is scheduled before editing, so the count after saving shows whether the save
        // replaced it or added another.
        AlarmScheduler.INSTANCE.scheduleAlarm(app.getProfileStore().getActiveProfile().id, medication, medication.schedule);
        activity.selectNavItem(R.id.nav_medication_list);
        idle();
        rows((RecyclerView) view(R.id.medication_list)).get(0).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof EditMedicationFragment);

        ((EditText) view(R.id.fragment_edit_medication_name)).setText("Ibuprofen 400");
        // Going back with unsaved changes shows the save prompt and stays in the editor.
        activity.onBackPressed();
        idle();
        assertEquals(app.getString(R.string.modified_save_alert_title), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(activity.getCurrentFragment() instanceof EditMedicationFragment);

        // Dismissing the prompt returns to the editor with the edits still in place.
        ShadowDialog.getLatestDialog().dismiss();
        // No interval is picked here, so the 480 checked below is what the form supplies by
        // itself.
        choose(R.id.fragment_set_reminder_frequency, IntervalType.EveryXHours.value);
        click(R.id.fragment_edit_medication_save);
        assertEquals(Arrays.asList("Ibuprofen 400"), query("SELECT Name FROM Medication"));
        assertEquals(Arrays.asList(IntervalType.EveryXHours, 480), Arrays.asList(stored(medication.uid).schedule.frequency, stored(medication.uid).schedule.interval));
        // read back as a new start does
        assertEquals(Arrays.asList(LocalTime.of(8, 0), LocalTime.of(16, 0)), times(app.getMedicationsStore().loadMedication(medication.uid).schedule.triggersOn(LocalDate.now())));
        // Still exactly one alarm after the save.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(activity.getCurrentFragment() instanceof MedicationListFragment);
    }

    @Test
    public void removingTimesKeepsTheLastOne() {
        Medication medication = saveMedication("Ibuprofen", ReminderKind.Notification, LocalDate.now(), LocalTime.of(8, 0), LocalTime.of(20, 0));
        openEditor(medication);
        GridLayout grid = view(R.id.fragment_set_reminder_trigger_times_grid);
        // Tapping the first time removes 8:00; the time that remains then shows as disabled, so it
        // cannot be removed in turn.
        grid.getChildAt(0).performClick();
        assertEquals(2, grid.getChildCount());
        assertFalse(grid.getChildAt(0).isEnabled());
        click(R.id.fragment_edit_medication_save);
        assertEquals(Arrays.asList(LocalTime.of(20, 0)), times(stored(medication.uid).schedule.triggerTimes));
    }

    @Test
    public void deleteCancelsNotificationsAndAlarmsAfterAsking() {
        // Starts two days ahead; fireAlarm below runs the alarm at once instead of waiting for it.
        Medication medication = saveMedication("Ibuprofen", ReminderKind.Notification, LocalDate.now().plusDays(2), LocalTime.of(8, 0));
        AlarmScheduler.INSTANCE.scheduleAlarm(app.getProfileStore().getActiveProfile().id, medication, medication.schedule);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm posted one notification.
        assertEquals(1, shadowOf(notifications).size());
        activity.selectNavItem(R.id.nav_medication_list);
        idle();
        openEditor(medication);

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Deleting clears the notification, its row in Notifications and the alarm. The Medication
        // row is kept, with Deleted set to 1.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Arrays.asList(), query("SELECT * FROM Notifications"));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(Arrays.asList("1"), query("SELECT Deleted FROM Medication"));
        assertTrue(activity.getCurrentFragment() instanceof MedicationListFragment);
    }

    @Test
    public void listFiltersByNameTakesADoseAndOpensHistory() {
        saveMedication("Ibuprofen", ReminderKind.Notification, LocalDate.now(), LocalTime.of(8, 0));
        saveMedication("Aspirin", ReminderKind.Notification, LocalDate.now(), LocalTime.of(9, 0));
        activity.selectNavItem(R.id.nav_medication_list);
        idle();
        RecyclerView list = view(R.id.medication_list);
        assertEquals(2, rows(list).size());
        // the FAB menu here offers no dose to log: that action takes a today list
        activity.findViewById(R.id.fabAppBar).performClick();
        ArrayList<View> logDose = new ArrayList<>(), addNote = new ArrayList<>();
        view(R.id.coordinatorLayout).findViewsWithText(logDose, app.getString(R.string.fab_log_dose), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        view(R.id.coordinatorLayout).findViewsWithText(addNote, app.getString(R.string.fab_add_note), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(logDose.size(), addNote.size()));
        // A second tap closes the FAB menu again.
        activity.findViewById(R.id.fabAppBar).performClick();

        SearchView search = (SearchView) ((androidx.appcompat.widget.Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting "ibu" keeps only Ibuprofen, so matching ignores case.
        search.setQuery("ibu", true);
        idle();
        assertEquals(1, rows(list).size());
        // Clearing the query without submitting brings both rows back.
        search.setQuery("", false);
        idle();
        assertEquals(2, rows(list).size());

        rows(list).get(0).findViewById(R.id.fragment_medication_take).performClick();
        // Take now writes one MedicationHistory row.
        choosePopupItem(app.getString(R.string.reminder_popup_take_now));
        assertEquals(1, query("SELECT * FROM MedicationHistory").size());
        rows(list).get(0).findViewById(R.id.fragment_medication_more).performClick();
        choosePopupItem(app.getString(R.string.action_history));
        assertTrue(activity.getCurrentFragment() instanceof MedHistoryFragment);
    }

    /**
     * Rows tagged with a MedicationItem are doses; other rows, such as headers, are skipped.
     */
    private List<View> doseRows() {
        List<View> doses = new ArrayList<>();
        for (View row : rows((RecyclerView) activity.getCurrentFragment().requireView())) {
            if (row.getTag() instanceof HistoryAdapter.MedicationItem) doses.add(row);
        }
        return doses;
    }

    @Test
    public void historyListsDosesNewestFirstToUntakeOrEditTheirTime() {
        Medication medication = saveMedication("Ibuprofen", ReminderKind.Notification, LocalDate.now(), LocalTime.of(8, 0));
        LocalDateTime yesterday = LocalDate.now().minusDays(1).atTime(20, 30);
        app.getMedicationsStore().addHistory(medication, new HistoryItem(yesterday, null));
        // This dose is five minutes old, so it sorts above yesterday's.
        app.getMedicationsStore().addHistory(medication, new HistoryItem(LocalDateTime.now().minusMinutes(5).withNano(0), null));
        show(MedHistoryFragment.newInstance(medication.uid, medication.title));

        List<View> doses = doseRows();
        assertEquals(2, doses.size());
        assertTrue(((HistoryAdapter.MedicationItem) doses.get(0).getTag()).getDateTime().isAfter(yesterday));
        doses.get(0).performClick();
        // Untaking removes the newest dose and leaves yesterday's.
        choosePopupItem(app.getString(R.string.reminder_popup_un_take));
        doses = doseRows();
        assertEquals(1, doses.size());
        doses.get(0).performClick();
        choosePopupItem(app.getString(R.string.reminder_popup_edit_time));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.fragment_log_previous_time_picker)).setHour(21);
        // Only the hour changes, so the stored TakenAt is yesterday at 21:30, in the form
        // WeekDays.formatTime produces.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(WeekDays.instance.formatTime(yesterday.withHour(21))), query("SELECT TakenAt FROM MedicationHistory"));
    }
}
