package app.util;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.errors.ParamName;
import com.solnevio.TakeYourPills.App;
import i.w.c.Intrinsics;

/**
 * Reads and writes preferences through the app's user preferences store.
 */
public final class AppPreferences extends g.s.e {
    @Override
    public boolean a(String key, boolean def) {
        // A null key returns the default without touching the store.
        return key != null ? App.getInstance().getUserPreferencesStore().getBoolean(key, def) : def;
    }

    @Override
    public String b(String key, String def) {
        Intrinsics.e(key, "key");
        CharSequence charSequence = (String) DatabasePreferences.getItems$default(App.getInstance().getUserPreferencesStore(), false, 1).get(key);
        // A missing key yields def, and so does any stored text that the h check matches.
        String s = charSequence == null || i.z.f_2.h(charSequence) ? null : (String) DatabasePreferences.getItems$default(App.getInstance().getUserPreferencesStore(), false, 1).get(key);
        return s != null ? s : def;
    }

    @Override
    public void c(String key, boolean v) {
        Intrinsics.e(key, "key");

        App.getInstance().getUserPreferencesStore().putItem(key, String.valueOf(v));

        // Only ShowLastDose changes are reported to analytics, as 1 for true and 0 for false.
        if (Intrinsics.a(key, "ShowLastDose")) {
            AnalyticsService.INSTANCE.logEventLong(EventName.show_last_dose_changed, ParamName.new_value, v ? 1L : 0L);
        }
    }

    @Override
    public void d(String key, String v) {
        Intrinsics.e(key, "key");

        App.getInstance().getUserPreferencesStore().putItem(key, v);

        if (Intrinsics.a(key, "SnoozeDuration")) {
            // A SnoozeDuration that is not a number throws NumberFormatException here, after the
            // value has already been stored.
            final Long longValue = v != null ? Long.parseLong(v) : null;
            if (longValue != null) AnalyticsService.INSTANCE.logEventLong(EventName.snooze_duration_changed, ParamName.new_value, longValue);
        }
    }
}
