/*
 * Drives MainActivity's history list and weekly chart under Robolectric, and checks their CSV
 * exports and share intents. Each test restarts App through DataLayerTest.startApp and writes
 * doses and notes straight to the database with InsertMedicationAction and NoteInsert. It then
 * opens a drawer item and idles the main looper so the fragment loads its data. Export checks read
 * the file written to the cache dir's export folder, then the chooser intent that was started.
 */
package com.solnevio.TakeYourPills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.Note;
import app.util.InsertMedicationAction;
import app.util.MedicationsSQLiteDataStore;
import app.util.NoteInsert;
import app.util.NoteStore;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

/** The history list and chart from the drawer, and their CSV exports. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Taken once per test instance; every dose and note time below is built from it.
     */
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        DataLayerTest.startApp();
        // FileProvider keeps the export folder of the test before (a new temp folder each test)
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The map is static and private, hence the reflection.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void historyListShowsNoItemsRowThenPagesThroughAllEntries() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) open(activity, R.id.nav_history);
        // With no data, the adapter holds a single placeholder row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(R.layout.fragment_history_list_no_items, list.getAdapter().getItemViewType(0));

        // 59 doses, two a day over 30 days, and a note: 60 entries, more than one page of 50
        LocalDateTime[] doses = new LocalDateTime[59];
        for (int i = 0; i < doses.length; i++) {
            // i / 2 steps back one day every two doses, and i % 2 * 10 picks 8:00 or 18:00. So i =
            // 0 and 1 fall today and i = 58 is 29 days back at 8:00, spreading the doses over 30
            // days.
            doses[i] = today.minusDays(i / 2).atTime(8 + i % 2 * 10, 0);
        }
        addMedication("Aspirin", doses);
        addNote(today.atTime(20, 0), "Slept well");
        // Reopening the drawer item rebuilds the list from the new data.
        list = (RecyclerView) open(activity, R.id.nav_history);
        // Position 0 is today's header, so position 1 is the newest entry: the 20:00 note, ahead
        // of today's 18:00 dose.
        TextView note = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fragment_history_list_item_note_note);
        assertEquals("Slept well", note.getText().toString());
        // A loading row ends the list while entries remain beyond the first page.
        assertEquals(R.layout.fragment_history_list_item_loading, lastViewType(list));

        // Each scroll to the end reaches the loading row and asks for another page, and idling
        // lets that page load. Three passes are enough to get past all 60 entries.
        for (int page = 0; page < 3; page++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
        }
        // 60 entries and 30 day headers; the last page took the loading row away
        assertEquals(90, list.getAdapter().getItemCount());
        assertEquals(R.layout.fragment_history_list_item_medication, lastViewType(list));
    }

    @Test
    public void exportFromHistoryListWritesDosesAndNotesAndShares() throws Exception {
        // The dose eight days back lies outside the week that is exported.
        addMedication("Aspirin", today.atTime(8, 0), today.minusDays(8).atTime(8, 0));
        addNote(today.atTime(9, 0), "Fine");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        open(activity, R.id.nav_history);

        shadowOf(activity).clickMenuItem(R.id.action_export);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0); // the week
        // Lets the export run and write its file before it is read.
        idle();

        List<String> lines = export(activity);
        // The header, then the 9:00 note and the 8:00 dose, newest first; the older dose is left
        // out.
        assertEquals(3, lines.size());
        assertEquals(activity.getString(R.string.export_file_header_with_notes), lines.get(0));
        assertTrue(lines.get(1), lines.get(1).endsWith("," + activity.getString(R.string.mood_good) + ",Fine"));
        assertTrue(lines.get(2), lines.get(2).startsWith("Aspirin,"));
        assertShared(activity);
        // the closed period dialog does not come back when the screen is rebuilt
        controller.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chartCountsDosesPerDayAndStepsWeeksUpToTheCurrentOne() {
        // a dose at midnight on the week's first day counts in that week alone
        addMedication("Aspirin", today.atTime(8, 0), today.atTime(20, 0), today.minusDays(2).atTime(8, 0),
                today.minusDays(6).atStartOfDay(), today.minusDays(8).atTime(8, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = open(activity, R.id.nav_chart);
        BarChart chart = view.findViewById(R.id.fragment_history_chart_view);
        View next = view.findViewById(R.id.fragment_history_next_week);
        assertEquals(Arrays.asList(1f, 0f, 0f, 0f, 1f, 0f, 2f), dosesPerDay(chart));
        // The current week is the latest one, so there is nothing to step forward to.
        assertFalse(next.isEnabled());

        view.findViewById(R.id.fragment_history_prev_week).performClick();
        // Only the dose eight days back remains, at bar 5 of the previous week; the midnight dose
        // from today minus 6 is not counted a second time.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 1f, 0f), dosesPerDay(chart));
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals(Arrays.asList(1f, 0f, 0f, 0f, 1f, 0f, 2f), dosesPerDay(chart));
        assertFalse(next.isEnabled());

        // a tapped bar's marker shows the medication
        MarkerView marker = chart.getMarker();
        // Entry 6 is today's bar; refreshContent fills the marker as a tap would.
        marker.refreshContent(chart.getBarData().getDataSets().get(0).getEntryForIndex(6), new Highlight());
        TextView text = marker.findViewById(R.id.tvContent);
        assertEquals("Aspirin", text.getText().toString());
        // A positive width shows the marker was measured after its text was set.
        assertTrue(text.getWidth() > 0);
    }

    @Test
    public void exportFromChartWritesTheWeeksDosesAndShares() throws Exception {
        addMedication("Aspirin", today.atTime(8, 0), today.minusDays(8).atTime(8, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(activity, R.id.nav_chart);

        // Unlike the list, the chart asks for no period and exports the shown week at once.
        shadowOf(activity).clickMenuItem(R.id.action_export);

        List<String> lines = export(activity);
        assertEquals(2, lines.size());
        // With no notes, the plain header is written.
        assertEquals(activity.getString(R.string.export_file_header), lines.get(0));
        assertTrue(lines.get(1), lines.get(1).startsWith("Aspirin,"));
        assertShared(activity);
    }

    private static View open(MainActivity activity, int navItem) {
        activity.selectNavItem(navItem);
        idle();
        // requireView fails the test if the fragment has no view yet.
        return activity.getCurrentFragment().requireView();
    }

    private static void idle() {
        // Runs every task now due on the main looper, so fragment transactions and posted work
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int lastViewType(RecyclerView list) {
        // Type of the last row, used to tell whether the loading row is still there.
        return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1);
    }

    private static void addMedication(String title, LocalDateTime... doses) {
        MedicationsSQLiteDataStore store = App.getInstance().getMedicationsStore();
        Medication medication = new Medication(0L, "", title);
        for (LocalDateTime dose : doses) {
            // A null trigger id makes each dose a history entry that is not tied to a reminder
            // time.
            medication.history.add(new HistoryItem(dose, null));
        }
        // Written straight to the database; nothing here adds the medication to the store's
        // in-memory items.
        store.databaseHelper.use(new InsertMedicationAction(store, medication, LocalDateTime.now()));
    }

    private static void addNote(LocalDateTime time, String text) {
        NoteStore store = App.getInstance().getNotesStore();
        // The note gets mood 3, which the list export writes as the mood_good string.
        store.databaseHelper.use(new NoteInsert(store, new Note(-1L, time, 3, text)));
    }

    private static List<Float> dosesPerDay(BarChart chart) {
        IBarDataSet set = chart.getBarData().getDataSets().get(0);
        List<Float> counts = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Bar heights are per-day dose counts, one entry for each day of the shown week.
            counts.add(set.getEntryForIndex(i).getY());
        }
        return counts;
    }

    private static List<String> export(MainActivity activity) throws Exception {
        // Both export tests expect this same file name, whether the export came from the list's
        // week option or from the chart.
        return Files.readAllLines(new File(activity.getCacheDir(), "export/TakeYourPills Report 7 days.csv").toPath());
    }

    private static void assertShared(MainActivity activity) {
        // The share goes out as a chooser that wraps the actual send intent, whose MIME type is
        // checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
    }
}
