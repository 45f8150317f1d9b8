/*
 * Robolectric tests of the today list, the screen MainActivity opens on. Each test saves
 * medications or notes through DataLayerTest, launches the activity and idles the main looper. It
 * then drives the UI with helpers: chip finds a reminder chip by its time, choose clicks a view
 * and picks a popup-menu item by its text, and logAt and confirm answer the dialogs that follow.
 * Results are checked against the MedicationHistory table, read through history(), and against the
 * chips' tags and card texts.
 */
package com.solnevio.TakeYourPills;

import static com.solnevio.TakeYourPills.DataLayerTest.query;
import static com.solnevio.TakeYourPills.DataLayerTest.saveMedication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import app.history.LogPreviousDialog;
import app.medication.data.HistoryTriggerTime;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.ratedialog.WeekDays;
import app.reminder.Note;
import app.reminder.ReminderKind;
import app.ui.DatePickerDateSetListener;
import app.util.MedicationDbHelper;
import app.util.NoteInsert;
import app.util.NoteStore;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.solnevio.TakeYourPills.fragments.MedHistoryFragment;
import com.solnevio.TakeYourPills.fragments.TodayListFragment;
import java.io.File;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/** The app starts on the today list; its chips, card menu and date filter. */
@RunWith(RobolectricTestRunner.class)
public class TodayListTest {
    /**
     * Read once when the test instance is built; the tests save medications starting on this day
     * and expect them on the list of the day shown at launch.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        // a phone is in touch mode: nothing in a dialog takes focus, so confirm's clearFocus
        // moves no picker field back to the value it had when the dialog opened
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        DataLayerTest.startApp();
    }

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup runs the work the activity posted while starting, so the list already
        // holds its cards when a test reads it.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.today_list);
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out at a fixed 1000 by 4000 pixels to make its cards exist as children before getChildAt
        // is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private static View card(MainActivity activity) {
        // After list() has laid it out from the top, child 0 is the first item of the adapter.
        return list(activity).getChildAt(0);
    }

    /** The chip of the first card for the trigger at that time of day. */
    private static Chip chip(MainActivity activity, int hour, int minute) {
        ChipGroup chips = card(activity).findViewById(R.id.view_med_reminder_reminders_group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Each chip carries its HistoryTriggerTime as its tag; chips whose triggerTime is null
            // are passed over, and no match fails the test with an AssertionError.
            HistoryTriggerTime item = (HistoryTriggerTime) chips.getChildAt(i).getTag();
            if (item.triggerTime != null && item.triggerTime.getLocalTime().equals(LocalTime.of(hour, minute))) {
                return (Chip) chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip at " + hour + ":" + minute);
    }

    private static boolean taken(Chip chip) {
        // The chip counts as taken when its tag holds a history entry.
        return ((HistoryTriggerTime) chip.getTag()).history != null;
    }

    private static String at(int hour, int minute) {
        // The tests compare this string with the TakenAt values that history() reads back, so it
        // must render a time of today the way that column reads.
        return WeekDays.instance.formatTime(LocalDate.now().atTime(hour, minute));
    }

    /** Sets the time in the open log-previous dialog and confirms it. */
    private static void logAt(MainActivity activity, int hour, int minute) {
        // The dialog is looked up by its tag in the current fragment's child fragment manager. Its
        // time is set through the view model, not the pickers, then the dialog is confirmed.
        LogPreviousDialog dialog = (LogPreviousDialog) activity.getCurrentFragment().getChildFragmentManager().findFragmentByTag("FRAGMENT_LOG_PREVIOUS_TAG");
        dialog.getViewModel().setDateTime(LocalDate.now().atTime(hour, minute));
        confirm();
    }

    /** Clicks the view, then the item of the popup menu it opened. */
    private static void choose(View view, int item) {
        view.performClick();
        // The popup opened by the click is taken as the application's latest popup window; its
        // content is a ListView of the menu items.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched on their text against the resource string, so a wrong or missing
            // string fails with an AssertionError rather than clicking another item.
            if (items.getAdapter().getItem(i).toString().equals(view.getResources().getString(item))) {
                // A null view is passed because only the position and id are used to pick the
                // item; idle then runs the work the choice started.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + view.getResources().getString(item));
    }

    private static void confirm() {
        // Only the most recent dialog is answered; the cast fails if it is not an AppCompat
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> history() {
        // Sorted by TakenAt, so the last element is the newest dose, which
        // cardMenuTakesNowLogsEarlierAndShowsHistory relies on.
        return query("SELECT TakenAt FROM MedicationHistory ORDER BY TakenAt");
    }

    @Test
    public void startsOnTheTodayListWithCardsChipsAndNotes() {
        // The times 00:01 and 23:59 give the card its two chips.
        saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(0, 1), LocalTime.of(23, 59));
        App.getInstance().getNotesStore().databaseHelper.use(new NoteInsert(App.getInstance().getNotesStore(), new Note(0, LocalDateTime.now(), 2, "Slept well")));
        MainActivity activity = launch();
        assertTrue(activity.getCurrentFragment() instanceof TodayListFragment);
        RecyclerView list = list(activity);
        // Two items: the Aspirin card and the note inserted above.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Aspirin", ((TextView) list.getChildAt(0).findViewById(R.id.view_med_reminder_title)).getText().toString());
        assertEquals(2, ((ChipGroup) list.getChildAt(0).findViewById(R.id.view_med_reminder_reminders_group)).getChildCount());
        assertEquals("Slept well", ((TextView) list.getChildAt(1).findViewById(R.id.fragment_today_note_text)).getText().toString());
    }

    @Test
    public void firstStartGreetsThenAnEmptyDayOffersToAddAMedication() throws Exception {
        // a first install: App starts again without the database its first start made
        App.getInstance().getMedicationsStore().databaseHelper.close();
        // The database is closed before it is deleted, then the app starts again without it, as on
        // a first install.
        SQLiteDatabase.deleteDatabase(new File(MedicationDbHelper.Companion.getDatabasePath(App.getInstance())));
        DataLayerTest.startApp();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = first.get();
        assertEquals(activity.getString(R.string.fragment_today_no_items), ((TextView) list(activity).getChildAt(0)).getText().toString());
        assertTrue(texts(activity.findViewById(R.id.mb_banner)).contains(activity.getString(R.string.greeting_message_banner)));
        // The first activity is torn down before the second launch, which shows the no-medications
        // banner instead of the greeting.
        first.pause().stop().destroy();
        activity = launch();
        assertTrue(texts(activity.findViewById(R.id.mb_banner)).contains(activity.getString(R.string.medicationsPage_noItems_message)));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void untakenChipTakesOnTimeNowAndAtAnEarlierTime() {
        Medication medication = saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(0, 0), LocalTime.of(12, 0), LocalTime.of(23, 59));
        // With 4 hours between doses and a dose logged just now, a later take-now falls inside
        // that gap.
        medication.intervalHours = 4;
        App.getInstance().getMedicationsStore().addHistory(medication, new HistoryItem(LocalDateTime.now(), null));
        MainActivity activity = launch();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        String trigger = ((HistoryTriggerTime) chip(activity, 0, 0).getTag()).triggerTime.id;
        // A notification is posted under the trigger's id as its tag, with id -1, so taking that
        // chip on time can be seen to cancel it.
        notifications.notify(trigger, -1, new NotificationCompat.Builder(activity, "com.solnevio.takeyourpills.notify").setSmallIcon(R.drawable.ic_notification).build());

        choose(chip(activity, 0, 0), R.string.reminder_popup_take_on_time);
        // Take on time records the scheduled 00:00, not the moment of the click.
        assertTrue(history().contains(at(0, 0)));
        assertTrue(taken(chip(activity, 0, 0)));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Aspirin"));

        // a dose taken a moment ago within the 4 hours between doses: take now asks first
        choose(chip(activity, 23, 59), R.string.reminder_popup_take_now);
        // Still 2 rows, the dose added above and the 00:00 one: take now has opened a confirmation
        // instead of logging.
        assertEquals(2, history().size());
        confirm();
        assertEquals(3, history().size());
        assertTrue(taken(chip(activity, 23, 59)));

        choose(chip(activity, 12, 0), R.string.reminder_popup_log_previous);
        // A dose logged at 11:30 marks the 12:00 chip as taken.
        logAt(activity, 11, 30);
        assertTrue(history().contains(at(11, 30)));
        assertTrue(taken(chip(activity, 12, 0)));
    }

    @Test
    public void takenChipEditsTheTimeOrUntakes() {
        saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(8, 0));
        MainActivity activity = launch();
        choose(chip(activity, 8, 0), R.string.reminder_popup_take_on_time);
        choose(chip(activity, 8, 0), R.string.reminder_popup_edit_time);
        logAt(activity, 8, 30);
        // Editing the time replaces the one row rather than adding a second: 08:00 becomes 08:30.
        assertEquals(Collections.singletonList(at(8, 30)), history());
        choose(chip(activity, 8, 0), R.string.reminder_popup_un_take);
        // Un-take deletes the row, and the chip's tag loses its history entry.
        assertEquals(Collections.emptyList(), history());
        assertFalse(taken(chip(activity, 8, 0)));
    }

    @Test
    public void cardMenuTakesNowLogsEarlierAndShowsHistory() {
        saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(8, 0));
        MainActivity activity = launch();
        View more = card(activity).findViewById(R.id.view_med_reminder_more);
        choose(more, R.string.reminder_popup_take_now);
        // With no earlier dose, take now from the card menu logs at once without asking.
        assertEquals(1, history().size());
        choose(card(activity).findViewById(R.id.view_med_reminder_more), R.string.reminder_popup_log_previous);
        logAt(activity, 7, 0);
        assertTrue(history().contains(at(7, 0)));
        List<String> times = history();
        // TakenAt is stored as a number; the newest row, last in the sorted list, is turned back
        // into a date and time to build the expected last-dose text.
        LocalDateTime newest = WeekDays.instance.instantToDateTime(Long.parseLong(times.get(times.size() - 1)));
        assertEquals(activity.getString(R.string.medication_last_dose, activity.getString(R.string.today_at, WeekDays.formatDateTimeShort(newest))),
                ((TextView) card(activity).findViewById(R.id.view_med_reminder_last_taken)).getText().toString());
        choose(card(activity).findViewById(R.id.view_med_reminder_more), R.string.action_history);
        assertTrue(activity.getCurrentFragment() instanceof MedHistoryFragment);
    }

    @Test
    public void choosingAnotherDayShowsThatDaysList() {
        LocalDate tomorrow = today.plusDays(1);
        // The medication starts tomorrow, so today's list shows only the empty-day message.
        saveMedication("Aspirin", ReminderKind.Notification, tomorrow, LocalTime.of(8, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        assertEquals(activity.getString(R.string.fragment_today_no_items), ((TextView) list(activity).getChildAt(0)).getText().toString());
        NoteStore notes = App.getInstance().getNotesStore();
        // The note is dated now, so it belongs to today and not to the chosen day.
        notes.databaseHelper.use(new NoteInsert(notes, new Note(-1L, LocalDateTime.now(), 1, "Headache")));
        // The month is passed zero-based, as a date picker reports it, hence the minus 1.
        new DatePickerDateSetListener(activity).onDateSet(null, tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        idle();
        assertEquals(tomorrow, ((TodayListFragment) activity.getCurrentFragment()).selectedDate);
        assertEquals("Aspirin", ((TextView) card(activity).findViewById(R.id.view_med_reminder_title)).getText().toString());

        // restored after its process was gone, the list keeps its day and that day's notes
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        idle();
        // After the activity is rebuilt from saved state, the list still shows tomorrow, so
        // today's Headache note must be absent.
        assertFalse(texts(list(restored)).contains("Headache"));
    }
}
