/*
 * Keeps daily reminder times in step when the device's time zone changes. The last seen zone id is
 * kept in the user preferences under TimeZoneId, and adjustTimeZone compares it with the current
 * system zone. When they differ, it shifts the trigger times of each XTimesADay reminder by the
 * offset difference, saves them, records the new zone and registers all alarms again.
 * autoAdjustTimeZone wraps this so an exception is logged and reported instead of thrown. Nothing
 * happens while the AutoAdjustTimeZone preference is off.
 */
package app.errors;

import android.content.Context;

import app.reminder.IntervalType;
import app.reminder.Medication;
import app.reminder.Reminder;
import app.reminder.TriggerTime;
import app.util.DatabasePreferences;
import app.util.MedicationsSQLiteDataStore;
import app.util.TriggerTimeUpdate;

import app.util.AppUtils;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

import org.jetbrains.anko.AnkoLogger;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

public final class TimeZoneAdjuster implements AnkoLogger {
    public static final TimeZoneAdjuster INSTANCE = new TimeZoneAdjuster();

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    /**
     * Returns whether times were shifted. An exception from adjustTimeZone, such as an unknown
     * stored zone id in ZoneId.of, yields false after being logged and reported as
     * auto_adjust_time_zone_error.
     */
    public final boolean autoAdjustTimeZone(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AnkoLogger logger = INSTANCE;
        AppUtils.loggerTag(logger);
        System.currentTimeMillis();
        boolean adjusted = false;
        try {
            adjusted = INSTANCE.adjustTimeZone(context);
            System.currentTimeMillis();
            AnkoLogger logger2 = INSTANCE;
            AppUtils.loggerTag(logger2);
            return adjusted;
        } catch (Exception ex) {
            AppUtils.logError(INSTANCE, "autoAdjustTimeZone Error: ", ex);
            AnalyticsService.INSTANCE.logError(ErrorEvent.auto_adjust_time_zone_error, ex);
            System.currentTimeMillis();
            AnkoLogger logger3 = INSTANCE;
            AppUtils.loggerTag(logger3);
            return adjusted;
        } catch (Throwable th) {
            System.currentTimeMillis();
            AnkoLogger logger4 = INSTANCE;
            AppUtils.loggerTag(logger4);
            throw th;
        }
    }

    public final boolean adjustTimeZone(Context context) {
        // The resource default applies only while the preference has never been set.
        boolean defaultAutoAdjustTimeZone = context.getResources().getBoolean(R.bool.default_auto_adjust_time_zone);
        App app = App.getInstance();
        DatabasePreferences prefs = app.getUserPreferencesStore();
        MedicationsSQLiteDataStore medicationsStore = app.getMedicationsStore();
        boolean autoTimeZone = prefs.getBoolean("AutoAdjustTimeZone", defaultAutoAdjustTimeZone);
        if (!autoTimeZone) {
            return false;
        }
        ZoneId currentZone = ZoneId.systemDefault();
        DatabasePreferences databasePreferences = prefs;
        // On the first run no zone is stored yet, so the current one is saved; the previous and
        // current zones then match, and the method returns false without touching any reminder.
        if (!DatabasePreferences.getItems(databasePreferences, false, 1).containsKey("TimeZoneId")) {
            prefs.putItem("TimeZoneId", currentZone.getId());
        }
        Intrinsics.checkNotNullExpressionValue(currentZone, "currentZone");
        // Starts as the current zone, so a blank stored value also counts as no change.
        String previousZoneId = currentZone.getId();
        DatabasePreferences databasePreferences2 = prefs;
        CharSequence storedValue = (CharSequence) DatabasePreferences.getItems(databasePreferences2, false, 1).get("TimeZoneId");
        if (storedValue != null && !StringsKt.isBlank(storedValue)) {
            String storedZoneId = (String) DatabasePreferences.getItems(databasePreferences2, false, 1).get("TimeZoneId");
            if (storedZoneId != null) {
                previousZoneId = storedZoneId;
            }
        }
        if (!Intrinsics.areEqual(previousZoneId, currentZone.getId())) {
            List<Medication> medications = medicationsStore.getAllMedications();
            LocalDateTime now = LocalDateTime.now();
            ZoneOffset currentOffset = currentZone.getRules().getOffset(now);
            Intrinsics.checkNotNullExpressionValue(currentOffset, "currentZone.rules.getOffset(now)");
            int currentOffsetSeconds = currentOffset.getTotalSeconds();
            ZoneId newZone = ZoneId.of(previousZoneId);
            Intrinsics.checkNotNullExpressionValue(newZone, "ZoneId.of(zoneId)");
            ZoneOffset newOffset = newZone.getRules().getOffset(now);
            Intrinsics.checkNotNullExpressionValue(newOffset, "ZoneId.of(zoneId).rules.getOffset(now)");
            // diff is the stored zone's offset minus the current zone's offset at this moment.
            // Example: a stored zone at +02:00 (7200 s) and a current zone at +00:00 (0 s) give a
            // diff of 7200, so a trigger at 08:00 moves to 10:00.
            long diff = newOffset.getTotalSeconds() - currentOffsetSeconds;
            // Shift the times of daily reminders by the offset difference between the zones
            for (Medication medication : medications) {
                Reminder reminder = medication.schedule;
                // Only reminders of type XTimesADay are shifted; medications without a schedule
                // and other frequencies keep their times. Each shifted reminder is written back
                // through a TriggerTimeUpdate run on the store's database helper.
                if (reminder != null && reminder.frequency == IntervalType.XTimesADay) {
                    Iterable<TriggerTime> $receiver$iv = reminder.triggerTimes;
                    for (TriggerTime triggerTime : $receiver$iv) {
                        LocalDateTime plusSeconds = triggerTime.dateTime.plusSeconds(diff);
                        Intrinsics.checkNotNullExpressionValue(plusSeconds, "triggerTime.dateTime.plusSeconds(diff)");
                        triggerTime.setDateTime(plusSeconds);
                    }
                    Reminder reminder2 = reminder;
                    Intrinsics.checkNotNullParameter(reminder2, "reminder");
                    medicationsStore.databaseHelper.use(new TriggerTimeUpdate(medicationsStore, reminder2));
                }
            }
            // The new zone is stored after the reminders are saved, and alarms are registered last
            // so that they see the shifted times.
            prefs.putItem("TimeZoneId", currentZone.getId());
            AlarmScheduler.INSTANCE.registerAllAlarms();
            return true;
        }
        return false;
    }
}
