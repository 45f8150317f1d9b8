/*
 * Handles the system time-zone-changed broadcast. It asks TimeZoneAdjuster to adjust the app for
 * the new zone and calls getItems(true) on the medications store when the adjuster returns true.
 * Any exception is written to the log and sent to analytics instead of being thrown.
 */
package com.solnevio.TakeYourPills.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.errors.TimeZoneAdjuster;

import app.util.AppUtils;

import com.solnevio.TakeYourPills.App;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;

public final class TimeZoneChangedReceiver extends BroadcastReceiver implements AnkoLogger {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            // Only the time-zone-changed action passes. The hash comparison runs before equals and
            // both must hold, and other actions are ignored.
            if (intent.getAction() != null &&
                intent.getAction().hashCode() == 502473491 &&
                intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                App app =  App.getInstance();
                if (TimeZoneAdjuster.INSTANCE.autoAdjustTimeZone(app)) {
                    // Runs only when autoAdjustTimeZone returns true.
                    app.getMedicationsStore().getItems(true);
                }
            }
        } catch (Exception error) {
            AppUtils.logError(this, "TimeZoneChangedReceiver Error: ", error);
            AnalyticsService.INSTANCE.logError(ErrorEvent.timezone_changed_received_error, error);
        }
    }

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }
}
