package app.errors;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import c.d.d.j.b.AnalyticsKt;
import c.d.d.j.b.ParametersBuilder;
import c.d.d.l.FirebaseCrashlytics;
import c.d.d.t.Firebase;
import c.f.a.AppUtils;

import i.Unit;
import i.w.b.Function1;
import i.w.c.Intrinsics;

import k.a.a.AnkoLogger;

/**
 * Every method catches its own failures and logs them locally, so an analytics problem never
 * reaches the caller.
 */
public final class AnalyticsService implements AnkoLogger {
    public static final AnalyticsService INSTANCE = new AnalyticsService();

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    public final void logEventBlock(EventName eventId, Function1<? super ParametersBuilder, Unit> block) {
        Intrinsics.e(eventId, "eventId");
        Intrinsics.e(block, "block");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            ParametersBuilder bundleBuilder = new ParametersBuilder();
            // The block fills the builder before the event is sent. If the block throws, the
            // exception is caught below and no event is logged.
            block.invoke(bundleBuilder);
            firebase.logEvent(fromEventName, bundleBuilder.bundle);
        } catch (Exception e) {
            AppUtils.logError(this, "AnalyticsService.logEvent() Error", e);
        }
    }

    public final void logEvent(EventName eventId) {
        Intrinsics.e(eventId, "eventId");
        try {
            // A null bundle sends the event with no parameters.
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent(eventId.toString(), null);
        } catch (Exception e) {
            AppUtils.logError(this, "AnalyticsService.logEvent() Error", e);
        }
    }

    public final void logEventString(EventName eventId, ParamName paramName, String value) {
        Intrinsics.e(eventId, "eventId");
        Intrinsics.e(paramName, "paramName");
        Intrinsics.e(value, "value");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            Bundle bundle = new Bundle();
            String key = paramName.toString();
            Intrinsics.e(key, "key");
            Intrinsics.e(value, "value");
            bundle.putString(key, value);
            firebase.logEvent(fromEventName, bundle);
        } catch (Exception e) {
            AppUtils.logError(this, "AnalyticsService.logEvent() Error", e);
        }
    }

    public final void logError(ErrorEvent eventType, Exception ex) {
        Intrinsics.e(eventType, "eventType");
        Intrinsics.e(ex, "ex");
        try {
            // The key is set before recording, so the exception is tagged with its event type.
            FirebaseCrashlytics.getInstance().setCustomKey("event_type", eventType.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            AppUtils.logError(this, "AnalyticsService.logError() Error", e);
        } finally {
            // Runs even when Crashlytics fails, so the error still reaches the local log.
            AppUtils.logError(this, eventType + ":", ex);
        }
    }

    public final void logEventLong(EventName eventId, ParamName paramName, long value) {
        Intrinsics.e(eventId, "eventId");
        Intrinsics.e(paramName, "paramName");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            Bundle bundle = new Bundle();
            String key = paramName.toString();
            Intrinsics.e(key, "key");
            // Stored as a long, unlike logEventString, which stores a string under the same kind
            // of key.
            bundle.putLong(key, value);
            firebase.logEvent(fromEventName, bundle);
        } catch (Exception e) {
            AppUtils.logError(this, "AnalyticsService.logEvent() Error", e);
        }
    }
}
