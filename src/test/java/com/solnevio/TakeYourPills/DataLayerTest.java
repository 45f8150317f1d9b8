/*
 * Exercises the SQLite data layer through the App singleton under Robolectric, writing
 * medications, reminders and history through MedicationsSQLiteDataStore and reading them back
 * through the store or with raw SQL. Each test first restarts App on a new helper. The static
 * helpers startApp, saveMedication and query are also used by the other test classes, which call
 * startApp first so that App.getInstance() refers to a freshly started store. One test replaces
 * the database file with an older schema and restarts App to check that it is upgraded to version
 * 8.
 */
package com.solnevio.TakeYourPills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import app.ratedialog.WeekDays;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.Reminder;
import app.reminder.ReminderKind;
import app.reminder.TriggerTime;
import app.util.InsertMedicationAction;
import app.util.MedicationDbHelper;
import app.util.MedicationsSQLiteDataStore;

/** The data layer as App wires it. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Expected user tables in the order the sqlite_master queries return them, sorted by name with
     * android_metadata excluded. The fresh-install test and the upgrade test compare against this
     * same list.
     */
    static final List<String> TABLES = Arrays.asList("Medication", "MedicationHistory", "Notes", "Notifications", "Profile",
            "Reminder", "TriggerTime", "UserPreferences", "Version");
    private App app;
    private MedicationsSQLiteDataStore store;

    /**
     * Starts App as a new process would. MedicationDbHelper.instance is static and outlives a
     * Robolectric test, so App.onCreate would otherwise reuse the helper of the test before.
     */
    static App startApp() throws Exception {
        // Clearing the static field through reflection makes the onCreate below build a new
        // helper, which opens whatever file now sits at the database path, including one a test
        // has just replaced.
        Field instance = MedicationDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        App app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    /** Saves a new medication and its reminder the way MedicationEditViewModel does. */
    static Medication saveMedication(String title, ReminderKind kind, LocalDate start, LocalTime... times) {
        MedicationsSQLiteDataStore store = App.getInstance().getMedicationsStore();
        Medication medication = new Medication(0L, "", title);
        // Called before items.add below, so the list being extended is the one already loaded.
        store.loadIfNeeded();
        // The same instant is both the medication's start date and the time handed to the insert.
        LocalDateTime now = medication.startDate = LocalDateTime.now();
        store.databaseHelper.use(new InsertMedicationAction(store, medication, now));
        store.items.add(medication);
        Reminder reminder = new Reminder(-1L, start);
        reminder.notificationType = kind;
        // Each time of day becomes a trigger on the start date with its own random guid, so
        // times() later returns them in the order passed.
        for (LocalTime time : times) {
            reminder.triggerTimes.add(new TriggerTime(start.atTime(time), UUID.randomUUID().toString()));
        }
        // Fails the calling test unless the store reports the reminder saved.
        assertTrue(store.updateReminder(medication, reminder));
        return medication;
    }

    /** First column of every row of a query. */
    static List<String> query(String sql, String... args) {
        // getString returns numeric columns as text, which is why the upgrade test compares epoch
        // seconds and the 0/1 result of a comparison as strings.
        return App.getInstance().getMedicationsStore().databaseHelper.use(db -> {
            List<String> values = new ArrayList<>();
            try (Cursor cursor = db.rawQuery(sql, args)) {
                while (cursor.moveToNext()) values.add(cursor.getString(0));
            }
            return values;
        });
    }

    /**
     * Date-times of the schedule's triggers in stored order, for comparing against expected lists.
     */
    static List<LocalDateTime> times(Medication medication) {
        List<LocalDateTime> times = new ArrayList<>();
        for (TriggerTime triggerTime : medication.schedule.triggerTimes) times.add(triggerTime.dateTime);
        return times;
    }

    @Before
    public void setUp() throws Exception {
        app = startApp();
        store = app.getMedicationsStore();
    }

    @Test
    public void firstStartCreatesTablesAndDefaultProfile() {
        assertEquals(TABLES, query("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' ORDER BY name"));
        // The fresh-install test and the upgrade test both expect the helper to end at version 8.
        assertEquals(8, (int) store.databaseHelper.use(SQLiteDatabase::getVersion));
        // A first start creates one profile, named from resources, and makes it active.
        assertEquals(app.getString(R.string.default_profile_name), app.getProfileStore().getActiveProfile().displayName());
    }

    @Test
    public void medicationWithReminderIsSavedAndReadBack() {
        LocalDate today = LocalDate.now();
        Medication medication = saveMedication("Aspirin", ReminderKind.Notification, today, LocalTime.of(8, 0), LocalTime.of(20, 0));

        Medication loaded = store.loadMedication(medication.uid);
        assertEquals("Aspirin", loaded.title);
        // The new medication is tied to the active profile, whose id the store writes as
        // profileGuid.
        assertEquals(app.getProfileStore().getActiveProfile().id, loaded.profileGuid);
        assertEquals(Arrays.asList(today.atTime(8, 0), today.atTime(20, 0)), times(loaded));
    }

    @Test
    public void doseIsAddedToHistoryThenRemoved() {
        Medication medication = saveMedication("Aspirin", ReminderKind.Notification, LocalDate.now(), LocalTime.of(8, 0));
        // Nanoseconds are trimmed so the item can equal the one read back. The dose is linked to
        // the single trigger through that trigger's id.
        HistoryItem dose = new HistoryItem(LocalDateTime.now().withNano(0).minusHours(1), medication.schedule.triggerTimes.get(0).id);

        store.addHistory(medication, dose);
        // getItems(true) returns the only medication with its history. After removal the list must
        // be empty, with no stale entry.
        assertEquals(Arrays.asList(dose), store.getItems(true).get(0).history);
        store.removeHistory(medication, dose);
        assertEquals(Arrays.asList(), store.getItems(true).get(0).history);
    }

    @Test
    public void legacyDatabaseIsUpgradedWithEpochSeconds() throws Exception {
        // written where App's database goes, in place of the one App made, before App starts again
        File file = new File(MedicationDbHelper.Companion.getDatabasePath(app));
        // The helper is closed before the file is deleted, so no connection is left open on it.
        store.databaseHelper.close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The legacy schema stores dates as text and links a trigger to its dose through
        // TriggerTime.MedicationHistoryId. It has no Notes, Notifications or UserPreferences
        // tables.
        for (String sql : new String[]{
                "CREATE TABLE Version (Id integer NOT NULL PRIMARY KEY, Number INT NOT NULL, Description nvarchar(512) NULL)",
                "INSERT INTO Version (Number) VALUES (1)",
                "CREATE TABLE Profile (Id integer NOT NULL PRIMARY KEY, Guid nchar(36) NOT NULL, CreatedAt datetime NOT NULL, UpdatedAt datetime NULL, DeletedAt datetime NULL, Deleted bit NOT NULL, FirstName nvarchar(20) NOT NULL, LastName nvarchar(20) NULL, Active bit NOT NULL, DateOfBirth datetime NULL, ImagePath nvarchar(512) NULL)",
                "INSERT INTO Profile VALUES (1, 'p1', '2019-05-01 10:00:00', NULL, NULL, 0, 'Ann', NULL, 1, NULL, NULL)",
                "CREATE TABLE Medication (Id integer NOT NULL PRIMARY KEY, ProfileId integer NOT NULL, Guid nchar(36) NOT NULL, CreatedAt datetime NOT NULL, UpdatedAt datetime NULL, DeletedAt datetime NULL, Deleted bit NOT NULL, Name nvarchar(20) NOT NULL, Description nvarchar(512) NULL, Maximum24HourDose int NULL, DoseInterval int NULL)",
                "INSERT INTO Medication VALUES (1, 1, 'm1', '2019-05-01 10:00:00', NULL, NULL, 0, 'Aspirin', '', 0, 0)",
                "CREATE TABLE MedicationHistory (Id integer NOT NULL PRIMARY KEY, MedicationId integer NOT NULL, TakenAt datetime NOT NULL)",
                "INSERT INTO MedicationHistory VALUES (1, 1, '2019-05-02 08:05:00')",
                "CREATE TABLE Reminder (MedicationId integer NOT NULL PRIMARY KEY, Frequency int NOT NULL, Interval int NULL, SnoozeTime datetime NULL, Snoozed int DEFAULT 0, StartDate date NOT NULL, EndDate date NULL, Days int DEFAULT 0, NotificationType int DEFAULT 0)",
                "INSERT INTO Reminder VALUES (1, 0, 0, NULL, 0, '2019-05-01 00:00:00', NULL, 0, 0)",
                "CREATE TABLE TriggerTime (Guid nchar(36) NOT NULL, MedicationId integer NOT NULL, TriggerTime datetime NOT NULL, MedicationHistoryId integer NULL)",
                "CREATE INDEX IX_TriggerTime_MedicationId ON TriggerTime(MedicationId)",
                "CREATE UNIQUE INDEX IX_TriggerTime_TriggerTimeGuid ON TriggerTime(Guid)",
                "INSERT INTO TriggerTime VALUES ('t1', 1, '2019-05-01 08:00:00', 1)"}) {
            legacy.execSQL(sql);
        }
        legacy.close();

        // Restarting opens the legacy file, so the helper's upgrade steps run before anything is
        // read.
        app = startApp();

        assertEquals(8, (int) app.getMedicationsStore().databaseHelper.use(SQLiteDatabase::getVersion));
        assertEquals(TABLES, query("SELECT name FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' ORDER BY name"));
        // text dates became epoch seconds, and the app reads them back
        assertEquals(Arrays.asList("1556704800"), query("SELECT CreatedAt FROM Medication"));
        Medication medication = app.getMedicationsStore().getAllMedications().get(0);
        // The trigger's expected value is 7200 seconds below CreatedAt's 1556704800, the two hours
        // between their texts, so both went through the same conversion.
        assertEquals(Arrays.asList(WeekDays.instance.instantToDateTime(1556697600L)), times(medication));
        // The dose link moved to a TriggerTimeId column on MedicationHistory: row 1 now names
        // trigger t1. Its TakenAt is 79500 seconds (22 h 5 min) after CreatedAt, the same gap as
        // between the texts.
        assertEquals(Arrays.asList("1556784300 t1"), query("SELECT TakenAt || ' ' || TriggerTimeId FROM MedicationHistory"));
        // the version 2 step's date survives the version 4 step
        assertEquals(Arrays.asList("1"), query("SELECT abs([Val] - strftime('%s', 'now')) < 60 FROM UserPreferences WHERE [Key] = 'RateDialogShownDate'"));
    }

    @Test
    public void newMedicationGetsItsOwnRowIdBeforeItsHistoryIsWritten() {
        // Inserted without saveMedication, so there is no reminder, and the two history items
        // carry no trigger id.
        Medication medication = new Medication(0L, "", "Aspirin");
        LocalDateTime now = LocalDateTime.now().withNano(0);
        medication.history.add(new HistoryItem(now.minusHours(1), null));
        medication.history.add(new HistoryItem(now.minusHours(2), null));
        // The history is written by the same action that inserts the medication. Matching
        // histories on read-back show the doses were stored under the new row.
        store.databaseHelper.use(new InsertMedicationAction(store, medication, now));

        Medication loaded = store.getItems(true).get(0);
        // The insert sets localId on the passed object, and that value matches the row the store
        // reads back.
        assertEquals(loaded.localId, medication.localId);
        assertEquals(medication.history, loaded.history);
    }

    @Test
    public void pastDayIsLoadedWithTheReminderItHadThen() {
        LocalDate today = LocalDate.now();
        Medication medication = saveMedication("Aspirin", ReminderKind.Notification, today.minusDays(3), LocalTime.of(8, 0), LocalTime.of(20, 0));
        // The replacement reminder starts today with a single noon trigger, three days after the
        // first one started.
        Reminder changed = new Reminder(-1L, today);
        changed.triggerTimes.add(new TriggerTime(today.atTime(12, 0), UUID.randomUUID().toString()));
        store.updateReminder(medication, changed);

        // copy() is reloaded for the other date, leaving the store's own instance untouched.
        Medication yesterday = store.findByGuid(medication.uid).copy();
        store.loadMedicationForDate(yesterday, today.minusDays(1));
        // Yesterday falls before the change, so the older reminder's two times come back, still
        // dated on that reminder's start day.
        assertEquals(Arrays.asList(today.minusDays(3).atTime(8, 0), today.minusDays(3).atTime(20, 0)), times(yesterday));
    }
}
