/*
 * Receives alarm-related broadcasts and routes them by action. A package replacement re-registers
 * all alarms and recreates the stored notifications. Boot completion only logs the event and
 * re-registers alarms. Any other action, or no action, is treated as a medication alarm:
 * handleAlarm reads the ids from the intent extras and creates a notification for the current
 * time. Exceptions from any branch are reported to analytics and are not thrown from onReceive.
 */
package com.solnevio.TakeYourPills.services;

public final class AlarmReceiver extends android.content.BroadcastReceiver implements org.jetbrains.anko.AnkoLogger {

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intent, "intent");
        // Missing extras in handleAlarm and failures of registerAllAlarms in rescheduleAll are
        // caught here and logged as notification_received_error.
        try {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case android.content.Intent.ACTION_MY_PACKAGE_REPLACED:
                        System.currentTimeMillis();
                        rescheduleAll(context);
                        System.currentTimeMillis();
                        break;
                    // Unlike a package replacement, boot does not recreate the stored
                    // notifications. It only re-registers the alarms.
                    case android.content.Intent.ACTION_BOOT_COMPLETED:
                        app.errors.AnalyticsService.INSTANCE.logEvent(app.errors.EventName.boot_completed_received);
                        app.errors.AlarmScheduler.INSTANCE.registerAllAlarms();
                        break;
                    // Every action except these two system ones is handled as an alarm, the same
                    // as an intent with no action.
                    default:
                        System.currentTimeMillis();
                        handleAlarm(context, intent);
                        System.currentTimeMillis();
                        break;
                }
            }
            else {
                System.currentTimeMillis();
                handleAlarm(context, intent);
                System.currentTimeMillis();
            }
        }
        catch (java.lang.Exception error) {
            app.errors.ErrorEvent errorEvent =  app.errors.ErrorEvent.notification_received_error;
            app.errors.AnalyticsService.INSTANCE.logError(errorEvent, error);
        }
    }

    /**
     * Medication.Id, Profile.Id and TriggerTime.Id are required, and each missing one throws an
     * Exception naming it. AlarmVersion is optional.
     */
    public final void handleAlarm(android.content.Context context, android.content.Intent intent) throws java.lang.Exception {
        java.lang.String medicationId = intent.getStringExtra("Medication.Id");
        if (medicationId == null) {
            throw new java.lang.Exception("AlarmReceiver.OnReceive - MedicationId is null");
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(medicationId, "intent.getStringExtra(\"M… - MedicationId is null\")");
        String alarmVersion  = intent.getStringExtra("AlarmVersion");

        String profileId = intent.getStringExtra("Profile.Id");
        if (profileId == null) {
            throw new java.lang.Exception("AlarmReceiver.OnReceive - ProfileId is null");
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(profileId, "intent.getStringExtra(\"P…ive - ProfileId is null\")");

        String triggerTimeId = intent.getStringExtra("TriggerTime.Id");
        if (triggerTimeId == null) {
            throw new java.lang.Exception("AlarmReceiver.OnReceive - Trigger time id is null");
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(triggerTimeId, "intent.getStringExtra(\"T…Trigger time id is null\")");

        // Every "V" is removed and the rest is parsed as a long, so "V3" gives 3, and a missing
        // version gives 1. A value that is not numeric throws NumberFormatException, which
        // onReceive catches. Only this parsed number goes to analytics, while createNotification
        // receives the raw string, which may be null.
        final long v  = (alarmVersion != null ? Long.parseLong(alarmVersion.replace("V", "")) : 1);
        app.errors.AnalyticsService.INSTANCE.logEventLong(app.errors.EventName.notification_received, app.errors.ParamName.version, v);
        app.errors.NotificationService notificationService  =  app.errors.NotificationService.INSTANCE;
        // A live alarm uses the current local time and false as the last argument. rescheduleAll
        // passes each stored time and true instead.
        org.threeten.bp.LocalDateTime now = org.threeten.bp.LocalDateTime.now();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(now, "LocalDateTime.now()");
        notificationService.createNotification(context, medicationId, profileId, triggerTimeId, alarmVersion, now, false);
    }

    /**
     * Re-registers all alarms before rebuilding notifications. An exception from that call happens
     * outside the try below, so it reaches onReceive's handler instead.
     */
    public final void rescheduleAll(android.content.Context context) {
        app.errors.AnalyticsService.INSTANCE.logEvent(app.errors.EventName.package_replaced_received);
        app.errors.AlarmScheduler.INSTANCE.registerAllAlarms();
        app.errors.NotificationService notificationService  =  app.errors.NotificationService.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        try {
            app.util.NotificationDao notificationStore  =  com.solnevio.TakeYourPills.App.getInstance().getNotificationStore();
            java.util.Objects.requireNonNull(notificationStore);
            java.util.ArrayList<app.reminder.NotificationData> notifications  =  new java.util.ArrayList<>();
            // The list is handed to the query object run through databaseHelper.use and is then
            // iterated below.
            notificationStore.databaseHelper.use(new app.util.QueryAllNotifications(notificationStore, notifications));
            for (app.reminder.NotificationData notification : notifications) {
                // Each notification has its own try, so one failure does not stop the rest. The
                // failed entry is deleted by its trigger time id, and if the delete also fails,
                // that error is ignored.
                try {
                    notificationService.createNotification(context, notification.medicationId, notification.profileId, notification.triggerTimeId, notification.alarmVersion, notification.time, true);
                }
                catch (Exception e) {
                    // a notification that can't be recreated is dropped from the store
                    try {
                        app.util.NotificationDao store  =  com.solnevio.TakeYourPills.App.getInstance().getNotificationStore();
                        String staleTriggerTimeId  =  notification.triggerTimeId;
                        java.util.Objects.requireNonNull(store);
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(staleTriggerTimeId, "triggerTimeId");
                        store.databaseHelper.use(new app.util.DeleteNotificationByTriggerTime(store, staleTriggerTimeId));
                    }
                    catch (Exception ex) {
                    }
                }
            }
        }
        catch (Exception error) {
            app.errors.ErrorEvent recreateError  =  app.errors.ErrorEvent.notification_recreate_error;
            app.errors.AnalyticsService.INSTANCE.logError(recreateError, error);
        }
    }

    @Override
    public java.lang.String getLoggerTag() {
        return app.util.AppUtils.loggerTag(this);
    }
}
