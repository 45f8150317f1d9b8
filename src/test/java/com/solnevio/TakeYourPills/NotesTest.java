/*
 * Robolectric tests that drive MainActivity through taps, in five flows. They add a note with a
 * mood from the add-note dialog, edit a saved note and delete it through its popup menu, open a
 * medication card from notification extras, and check the rate dialog. Each test starts from
 * DataLayerTest.startApp and builds the activity with start(). After each tap that shows a dialog
 * or popup or saves something, idle() runs, so work queued on the main looper has finished before
 * the asserts read anything. Results are checked twice: in the note and preference stores, and in
 * the text of visible views.
 */
package com.solnevio.TakeYourPills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.chip.ChipGroup;
import app.history.AddNoteDialogFragment;
import app.history.NotificationFragment;
import app.medication.data.HistoryTriggerTime;
import app.ratedialog.WeekDays;
import app.reminder.HasDateTime;
import app.reminder.Medication;
import app.reminder.Note;
import app.reminder.ReminderKind;
import app.util.NoteInsert;
import app.util.NoteStore;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import unnamed.MainActivityAction;

/** Notes with mood, the notification screen and the rate dialog, as MainActivity wires them. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Captured once per test instance. notes() queries the one-day window starting here, and the
     * notification test passes it as the notification date.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void startApp() throws Exception {
        // Runs before every test, so each test starts from the state DataLayerTest.startApp
        // prepares.
        DataLayerTest.startApp();
    }

    @Test
    public void addsNoteWithMoodFromFabMenu() {
        MainActivity activity = start(new Intent());
        // Invokes the action with argument 1 against the activity; the test then expects the
        // add-note dialog to be showing.
        new MainActivityAction(1, activity).invoke();
        AddNoteDialogFragment dialog = noteDialog(activity);
        Button ok = ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // With no mood chosen, OK starts disabled, so an empty note cannot be saved.
        assertFalse(ok.isEnabled());
        // A new note's time text defaults to a phrase beginning "Today at".
        assertTrue(((TextView) dialog.requireView().findViewById(R.id.fragment_add_note_time)).getText().toString().startsWith("Today at"));
        LinearLayout moods = dialog.requireView().findViewById(R.id.fragment_add_note_mood_container);
        // Child 4 of the mood container is one mood icon; choosing any mood enables OK.
        moods.getChildAt(4).performClick();
        assertTrue(ok.isEnabled());
        moods.getChildAt(4).performClick();   // the same icon again clears the mood
        assertFalse(ok.isEnabled());
        // Child 3 is clicked, and the assert below expects mood 3, so the saved mood matches the
        // index of the child tapped.
        moods.getChildAt(3).performClick();
        ((TextView) dialog.requireView().findViewById(R.id.fragment_add_note_note)).setText("Slept well");
        ok.performClick();
        // The save only shows in the store and list once queued main-looper work has run.
        idle();
        // The note is read back from the store, so the assert checks what was persisted, not just
        // what the dialog shows.
        Note note = (Note) notes().get(0);
        assertEquals(3, note.mood);
        assertEquals("Slept well", note.text);
        // The today list must also be rebound to show the new note's text.
        assertTrue(texts(activity).contains("Slept well"));
    }

    @Test
    public void editsAndDeletesNote() {
        NoteStore store = App.getInstance().getNotesStore();
        Note saved = new Note(-1L, LocalDateTime.now(), 1, "Headache");
        // The note is inserted straight through the store before the activity starts, so the today
        // list shows it on the first bind.
        store.databaseHelper.use(new NoteInsert(store, saved));
        MainActivity activity = start(new Intent());
        // Tapping a note row reopens the same add-note dialog, filled for editing.
        View row = noteRow(activity);
        row.performClick();
        AddNoteDialogFragment dialog = noteDialog(activity);
        ((TextView) dialog.requireView().findViewById(R.id.fragment_add_note_note)).setText("Headache, gone by noon");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Note note = (Note) notes().get(0);
        // The edited note keeps saved.id, so editing updates the stored note instead of adding a
        // second one.
        assertEquals(saved.id, note.id);
        assertEquals("Headache, gone by noon", note.text);

        // The row's more button opens a popup; the test treats its first item as delete, as the
        // asserts after it show.
        noteRow(activity).findViewById(R.id.fragment_today_note_more).performClick();
        idle();
        ListView menu = popupList();
        // Clicks position 0 of the popup's list.
        menu.performItemClick(null, 0, 0);
        idle();
        assertTrue(notes().isEmpty());
        // The note must also leave the visible list, not only the store.
        assertFalse(texts(activity).contains("Headache"));
    }

    @Test
    public void notificationOpensMedicationCardForItsDay() {
        // A notification-kind reminder for Aspirin at 8:00 today.
        Medication medication = DataLayerTest.saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(8, 0));
        // The extras stand for a notification tap: the medication's id, the day as an epoch-day
        // count, the flag that asks for the notification page, and takeClicked false.
        Intent intent = new Intent()
                .putExtra("medicationId", medication.uid)
                .putExtra("notificationDate", today.toEpochDay())
                .putExtra("showMedicationNotificationPage", true)
                .putExtra("takeClicked", false);
        MainActivity activity = start(intent);
        assertTrue(activity.getCurrentFragment() instanceof NotificationFragment);
        View card = activity.getCurrentFragment().requireView();
        assertTrue(texts(card).contains("Aspirin"));
        // On this page the card hides its more button.
        assertEquals(View.GONE, card.findViewById(R.id.view_med_reminder_more).getVisibility());

        ChipGroup chips = card.findViewById(R.id.view_med_reminder_reminders_group);
        // The first reminder chip opens a popup of dose actions.
        chips.getChildAt(0).performClick();
        idle();
        popupList().performItemClick(null, 0, 0);   // Take on time
        idle();
        // Taking on time adds exactly one history entry to the stored medication.
        assertEquals(1, App.getInstance().getMedicationsStore().findByGuid(medication.uid).history.size());
        // the card was bound again through the event bus: its chip now holds the dose
        assertNotNull(((HistoryTriggerTime) chips.getChildAt(0).getTag()).history);

        // With takeClicked true the activity does not stay on the notification page.
        MainActivity taken = start(new Intent().putExtra("medicationId", medication.uid).putExtra("takeClicked", true));
        assertFalse(taken.getCurrentFragment() instanceof NotificationFragment);
    }

    @Test
    public void rateDialogWhenDue() {
        // Setting the last shown date 8 days back is what the test expects to make the rate dialog
        // due on start.
        App.getInstance().getUserPreferencesStore().putItem("RateDialogShownDate",
                WeekDays.instance.formatTime(LocalDateTime.now().minusDays(8)));
        start(new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The rate dialog lists four choices.
        assertEquals(4, items.getAdapter().getCount());
        TextView first = (TextView) items.getAdapter().getView(0, null, items);
        assertEquals("Rate it in the store", first.getText().toString());
        // The first choice carries a left compound drawable, an icon beside its text.
        assertTrue(first.getCompoundDrawables()[0] != null);
        // The negative button is the "Never" choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // Never
        idle();
        // Choosing "Never" stores the string "false", not a boolean.
        assertEquals("false", App.getInstance().getUserPreferencesStore().getItems().get("ShouldShowRateDialog"));
        ShadowDialog.reset();
        // Even with the last showing 30 days back, the dialog stays off after "Never".
        App.getInstance().getUserPreferencesStore().putItem("RateDialogShownDate",
                WeekDays.instance.formatTime(LocalDateTime.now().minusDays(30)));
        start(new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateWithNoStoreOrBrowserStillTurnsTheDialogOff() {
        App.getInstance().getUserPreferencesStore().putItem("RateDialogShownDate",
                WeekDays.instance.formatTime(LocalDateTime.now().minusDays(8)));
        // With activity checks on, Robolectric fails a startActivity that no activity resolves.
        // Tapping the store choice then has nothing to open, and the preference must still turn
        // off.
        shadowOf(App.getInstance()).checkActivities(true);
        start(new Intent());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("false", App.getInstance().getUserPreferencesStore().getItems().get("ShouldShowRateDialog"));
    }

    private static MainActivity start(Intent intent) {
        // The caller's intent is changed in place to target MainActivity.
        intent.setClass(App.getInstance(), MainActivity.class);
        // setup() runs the activity through create, start and resume before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddNoteDialogFragment noteDialog(MainActivity activity) {
        // The fragment transaction that shows the dialog runs on the looper, so it must run first;
        // the lookup returns null if no dialog was added.
        idle();
        return (AddNoteDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADD_NOTE_TAG");
    }

    private List<HasDateTime> notes() {
        // The range covers today through tomorrow. Both tests expect their single note at index 0.
        return App.getInstance().getNotesStore().loadEntries(today, today.plusDays(1), false);
    }

    private static View noteRow(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.today_list);
        // A RecyclerView has no child rows until measured and laid out, so an explicit 1080x1920
        // pass fills it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only note rows have the more button; the first one found is returned.
            if (list.getChildAt(i).findViewById(R.id.fragment_today_note_more) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no note row");
    }

    /** The list of the popup menu that is showing: the last window added. */
    private static ListView popupList() {
        // WindowManagerGlobal.mViews holds the root view of every added window; its last entry is
        // the most recently added window. An empty list throws IndexOutOfBoundsException.
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = (List<?>) views.get(instance);
            // This returns null if the newest window has no ListView.
            return findList((View) roots.get(roots.size() - 1));
        } catch (ReflectiveOperationException e) {
            // A failure to reach the hidden field turns into a test failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search in child order; it returns the first ListView or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(MainActivity activity) {
        // The decor view covers the whole activity window, toolbar and content.
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view adds nothing, and neither do its children, so only text the user
        // could see counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every visible TextView adds a line, even an empty one. The callers only test
            // substrings, so "Headache" counts as absent only if no shown text contains it.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
