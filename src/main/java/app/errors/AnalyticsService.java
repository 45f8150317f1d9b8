/*
 * Sends analytics events and error reports to Firebase without letting their failures reach
 * callers. Every static method turns its enum arguments into strings with toString, so the
 * constant names become the event, parameter and key names. It then hands them to
 * FirebaseAnalytics or FirebaseCrashlytics inside a try block whose catch only writes to the app
 * log. The shared INSTANCE gives those log calls an AnkoLogger whose tag comes from
 * AppUtils.loggerTag.
 */
package app.errors;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.ktx.Firebase;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;

public final class AnalyticsService implements AnkoLogger {
    public static final AnalyticsService INSTANCE = new AnalyticsService();

    @Override
    public String getLoggerTag() {
        return AppUtils.loggerTag(this);
    }

    /**
     * The caller's block fills a fresh ParametersBuilder, and that builder's bundle goes out with
     * the event; if the block throws, nothing is sent and the error is only logged. The null
     * checks run before the try, so a null argument still throws to the caller.
     */
    public static void logEventBlock(EventName eventId, Function1<? super ParametersBuilder, Unit> block) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(block, "block");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            ParametersBuilder bundleBuilder = new ParametersBuilder();
            block.invoke(bundleBuilder);
            firebase.logEvent(fromEventName, bundleBuilder.getBundle());
        } catch (Exception e) {
            AppUtils.logError(INSTANCE, "AnalyticsService.logEvent() Error", e);
        }
    }

    public static void logEvent(EventName eventId) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        try {
            // Passing a null bundle sends the event with no parameters.
            AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent(eventId.toString(), null);
        } catch (Exception e) {
            AppUtils.logError(INSTANCE, "AnalyticsService.logEvent() Error", e);
        }
    }

    public static void logEventString(EventName eventId, ParamName paramName, String value) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(paramName, "paramName");
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            Bundle bundle = new Bundle();
            String key = paramName.toString();
            // For example, event share with item_name and "a.csv" sends event "share" with one
            // string parameter, item_name = "a.csv".
            bundle.putString(key, value);
            firebase.logEvent(fromEventName, bundle);
        } catch (Exception e) {
            AppUtils.logError(INSTANCE, "AnalyticsService.logEvent() Error", e);
        }
    }

    /**
     * Tags the Crashlytics report with the event name under the key event_type before recording
     * the exception. The finally block writes ex to the app log with the name as prefix, such as
     * "export_error:", whether or not Crashlytics succeeded.
     */
    public static void logError(ErrorEvent eventType, Exception ex) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Intrinsics.checkNotNullParameter(ex, "ex");
        try {
            FirebaseCrashlytics.getInstance().setCustomKey("event_type", eventType.toString());
            FirebaseCrashlytics.getInstance().recordException(ex);
        } catch (Exception e) {
            AppUtils.logError(INSTANCE, "AnalyticsService.logError() Error", e);
        } finally {
            AppUtils.logError(INSTANCE, eventType + ":", ex);
        }
    }

    public static void logEventLong(EventName eventId, ParamName paramName, long value) {
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        Intrinsics.checkNotNullParameter(paramName, "paramName");
        try {
            FirebaseAnalytics firebase = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
            String fromEventName = eventId.toString();
            Bundle bundle = new Bundle();
            String key = paramName.toString();
            bundle.putLong(key, value);
            firebase.logEvent(fromEventName, bundle);
        } catch (Exception e) {
            AppUtils.logError(INSTANCE, "AnalyticsService.logEvent() Error", e);
        }
    }
}
