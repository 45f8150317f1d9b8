/*
 * Robolectric tests that start the app on its database through DataLayerTest, save a medication
 * with an 08:00 reminder and schedule it, then fire the alarm through the shadow AlarmManager and
 * send the notification's intents. Each test then checks the alarms left, the posted notification,
 * database rows, the extras of any started activity, and toasts. The main looper is idled after
 * every broadcast or sent intent, so receivers have run before the assertions. The default time
 * zone is state shared across tests, so it is put back after each one.
 */
package com.solnevio.TakeYourPills;

import static com.solnevio.TakeYourPills.DataLayerTest.query;
import static com.solnevio.TakeYourPills.DataLayerTest.saveMedication;
import static com.solnevio.TakeYourPills.DataLayerTest.times;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

import app.errors.AlarmScheduler;
import app.errors.CsvExporter;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.reminder.ReminderKind;
import com.solnevio.TakeYourPills.services.AlarmReceiver;

/** Alarms, notifications, their receivers, time-zone change and CSV quoting. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * Captured when each test instance is built, before any test changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private App app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    /**
     * The active profile's id, which alarm intents carry as Profile.Id.
     */
    private String profileId;

    @Before
    public void setUp() throws Exception {
        app = DataLayerTest.startApp();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        profileId = app.getProfileStore().getActiveProfile().id;
    }

    @After
    public void restoreZone() {
        // Without this, a test that sets another default zone would carry it into later tests.
        TimeZone.setDefault(zone);
        // the next test's App starts on this database first
        app.getUserPreferencesStore().putItem("TimeZoneId", zone.getID());
    }

    /** A saved medication taken at 08:00 from the day after tomorrow, with its alarm set as MedicationEditViewModel sets it. */
    private Medication scheduledMedication(ReminderKind kind) {
        // Two days ahead keeps the first trigger in the future at any time of day, so the next
        // alarm is that 08:00.
        Medication medication = saveMedication("Aspirin", kind, LocalDate.now().plusDays(2), LocalTime.of(8, 0));
        AlarmScheduler.INSTANCE.scheduleAlarm(profileId, medication, medication.schedule);
        return medication;
    }

    private static long millis(LocalDateTime time) {
        // The conversion uses the current default zone, so after a zone change it gives the
        // instant of that wall-clock time in the new zone.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Fires the one alarm set, as AlarmManager does, and returns the notification it posted. */
    private Notification fireAlarm(Medication medication) {
        // peekNextScheduledAlarm returns the next alarm without taking it off the shadow's list;
        // idling lets the receiver run before the notification is read.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is posted with the first trigger time's id as tag and -1 as id; null
        // means nothing was posted.
        return notifications.getNotification(medication.schedule.triggerTimes.get(0).id, -1);
    }

    private void send(PendingIntent pendingIntent) throws Exception {
        // This delivers the intent as a tap would; idling runs what it triggers on the main
        // thread.
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingAReminderSetsItsNextAlarm() {
        Medication medication = scheduledMedication(ReminderKind.Notification);

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A non-null AlarmClockInfo shows the alarm was set as an alarm clock rather than as a
        // plain alarm.
        assertNotNull(alarm.getAlarmClockInfo());
        assertEquals(millis(LocalDate.now().plusDays(2).atTime(8, 0)), alarm.getTriggerAtMs(), 1000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The action is the medication's uid, so PendingIntents of different medications are not
        // treated as equal.
        assertEquals(medication.uid, intent.getAction());
        // The intent carries the alarm format version V2 and the ids the receiver uses to find the
        // medication, the profile and the trigger time.
        assertEquals(Arrays.asList("V2", medication.uid, profileId, medication.schedule.triggerTimes.get(0).id),
                Arrays.asList(intent.getStringExtra("AlarmVersion"), intent.getStringExtra("Medication.Id"),
                        intent.getStringExtra("Profile.Id"), intent.getStringExtra("TriggerTime.Id")));
    }

    @Test
    public void bootSetsEveryAlarmAgainAndPackageReplacedAlsoRepostsNotifications() {
        Medication medication = scheduledMedication(ReminderKind.Notification);
        fireAlarm(medication);
        // the alarm and the notification are gone, as after a restart or an update
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // getNextScheduledAlarm removes the remaining alarm from the shadow, so nothing is
        // scheduled before the broadcasts.
        alarms.getNextScheduledAlarm();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot schedules one alarm for the one medication and posts no notification.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, notifications.size());

        // Package replaced does more than boot: it also posts the notification again, on the
        // notify channel that Notification kind uses.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        Notification reposted = notifications.getNotification(medication.schedule.triggerTimes.get(0).id, -1);
        assertEquals("com.solnevio.takeyourpills.notify", reposted.getChannelId());
    }

    @Test
    public void firedAlarmSetsTheNextOneAndPostsTheNotification() {
        // Alarm kind posts on the alarm channel, unlike Notification kind's notify channel.
        Medication medication = scheduledMedication(ReminderKind.Alarm);
        Notification notification = fireAlarm(medication);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("com.solnevio.takeyourpills.alarm", notification.getChannelId());
        assertEquals(app.getString(R.string.notification_title, "Aspirin"), notification.extras.getString(Notification.EXTRA_TITLE));
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : notification.actions) buttons.add(action.title.toString());
        // The actions come in the order Dismiss, Snooze, Take, which is why the tests below use
        // indexes 0, 1 and 2.
        assertEquals(Arrays.asList("Dismiss", "Snooze", "Take"), buttons);
        // One Notifications row records the medication together with version V2 of the alarm that
        // posted it.
        assertEquals(Arrays.asList(medication.uid + " V2"), query("SELECT MedicationId || ' ' || AlarmVersion FROM Notifications"));
        // The analytics event is checked through its log line, which carries version 2.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("logEvent notification_received Bundle[{version=2}]")));
    }

    @Test
    public void firedAlarmOfADoseTakenTodayPostsNothing() {
        Medication medication = scheduledMedication(ReminderKind.Notification);
        // A history entry for today on the first trigger time stands for a dose already taken.
        app.getMedicationsStore().addHistory(medication, new HistoryItem(LocalDateTime.now(), medication.schedule.triggerTimes.get(0).id));

        // No notification is posted, yet an alarm is still scheduled.
        assertNull(fireAlarm(medication));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void takeRecordsTheDoseAtTheNotifiedTimeAndOpensTheApp() throws Exception {
        Medication medication = scheduledMedication(ReminderKind.Notification);
        Notification notification = fireAlarm(medication);
        send(notification.actions[2].actionIntent);

        // TakenAt is in epoch seconds, so notification.when in milliseconds divided by 1000 must
        // match it: the dose is stamped at the notified time, not at the tap.
        assertEquals(Arrays.asList(String.valueOf(notification.when / 1000)), query("SELECT TakenAt FROM MedicationHistory"));
        Bundle extras = shadowOf(app).getNextStartedActivity().getExtras();
        // Take opens the app with takeClicked true and showMedicationNotificationPage false, so
        // MainActivity.showNotificationPage returns without opening the page.
        assertEquals(Arrays.asList(medication.uid, LocalDate.now().toEpochDay(), false, true),
                Arrays.asList(extras.getString("medicationId"), extras.getLong("notificationDate"),
                        extras.getBoolean("showMedicationNotificationPage"), extras.getBoolean("takeClicked")));
    }

    @Test
    public void snoozeSetsTheAlarmAfterTheSnoozeMinutes() throws Exception {
        // The snooze length is stored as text, in minutes.
        app.getUserPreferencesStore().putItem("SnoozeDuration", "15");
        Medication medication = scheduledMedication(ReminderKind.Notification);
        Notification notification = fireAlarm(medication);
        send(notification.actions[1].actionIntent);

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Five seconds of tolerance covers the gap between reading now here and in the receiver.
        assertEquals(millis(LocalDateTime.now().plusMinutes(15)), alarm.getTriggerAtMs(), 5000);
        // The Snoozed extra marks the alarm that the snooze set.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("Snoozed", false));
        assertEquals(app.getString(R.string.notification_snoozed_message1, 15L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dismissClearsTheNotification() throws Exception {
        Medication medication = scheduledMedication(ReminderKind.Notification);
        send(fireAlarm(medication).actions[0].actionIntent);

        assertEquals(0, notifications.size());
        // Dismiss also deletes the Notifications row and starts no activity.
        assertEquals(Arrays.asList(), query("SELECT * FROM Notifications"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void clickOpensTheMedicationOnItsNotificationPage() throws Exception {
        Medication medication = scheduledMedication(ReminderKind.Notification);
        send(fireAlarm(medication).contentIntent);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        // These flags are the reverse of Take's: showMedicationNotificationPage is true, so
        // MainActivity opens NotificationFragment for this medication and day.
        assertEquals(Arrays.asList(medication.uid, LocalDate.now().toEpochDay(), true, false),
                Arrays.asList(extras.getString("medicationId"), extras.getLong("notificationDate"),
                        extras.getBoolean("showMedicationNotificationPage"), extras.getBoolean("takeClicked")));
    }

    @Test
    public void timeZoneChangeKeepsTheClockTimesOfDailyReminders() throws Exception {
        // The test starts in UTC so that 08:00 is saved under one zone before the zone changes.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A fresh App is started after the default changes, so it runs under UTC.
        app = DataLayerTest.startApp();
        LocalDate start = LocalDate.now().plusDays(2);
        Medication medication = saveMedication("Aspirin", ReminderKind.Notification, start, LocalTime.of(8, 0));

        // a change while the app was not running is caught when it starts
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        app = DataLayerTest.startApp();
        // The wall-clock time stays 08:00 rather than shifting by the difference between the
        // zones.
        assertEquals(Arrays.asList(start.atTime(8, 0)), times(app.getMedicationsStore().loadMedication(medication.uid)));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The broadcast is the path taken when the zone changes while the app is running.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(start.atTime(8, 0)), times(app.getMedicationsStore().loadMedication(medication.uid)));
        assertEquals("Asia/Tokyo", app.getUserPreferencesStore().getItems().get("TimeZoneId"));
        // millis now uses Tokyo as the default, so this checks that the alarm was set again for
        // 08:00 Tokyo time.
        assertEquals(millis(start.atTime(8, 0)), alarms.getNextScheduledAlarm().getTriggerAtMs(), 1000);
    }

    @Test
    public void csvExportQuotesFieldsWithCommasAndQuotes() throws Exception {
        // A fixed date keeps the formatted text stable from run to run.
        LocalDateTime time = LocalDateTime.of(2024, 3, 5, 9, 30);
        List<CsvExporter.CsvRecord> rows = Arrays.asList(new CsvExporter.CsvRecord("Aspirin, 500 mg", time),
                new CsvExporter.FeelingCsvRecord("Note", time, "Good", "slept \"well\""));
        // exportCsv takes an activity, so a full MainActivity is built and set up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CsvExporter.instance.exportCsv(activity, "history.csv", rows, R.string.app_name, row -> row);

        File file = new File(app.getCacheDir(), "export/history.csv");
        // The title line is the app name. A field with a comma is quoted, and a field with quotes
        // has them doubled and is quoted too: slept "well" becomes "slept ""well""".
        assertEquals(Arrays.asList("Take Your Pills", "\"Aspirin, 500 mg\",5 Mar at 9:30 AM",
                "Note,5 Mar at 9:30 AM,Good,\"slept \"\"well\"\"\""), Files.readAllLines(file.toPath()));
    }

    @Test
    public void firstStartCreatesBothNotificationChannels() {
        List<String> ids = new ArrayList<>();
        for (NotificationChannel channel : notifications.getNotificationChannels()) ids.add(channel.getId());
        // Sorting by natural order makes the check independent of the order the shadow returns.
        ids.sort(null);
        // The freshly started test app reports that channel setup was needed, as on a first start.
        assertTrue(app.channelSetupNeeded);
        assertEquals(Arrays.asList("com.solnevio.takeyourpills.alarm", "com.solnevio.takeyourpills.notify"), ids);
    }
}
