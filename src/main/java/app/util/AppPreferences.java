/*
 * Adapts the app's database-backed user preferences store to the preference data store interface,
 * so preference screens read and write through it. Values are stored as text: booleans go in as
 * "true" or "false" and strings go in as given. Reads fall back to the supplied default when a key
 * is absent or blank. Changes to two specific keys also send an analytics event carrying the new
 * value.
 */
package app.util;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.errors.ParamName;
import com.solnevio.TakeYourPills.App;
import kotlin.jvm.internal.Intrinsics;

public final class AppPreferences extends androidx.preference.PreferenceDataStore {
    @Override
    public boolean getBoolean(String key, boolean def) {
        // Unlike the other methods, a null key is tolerated here and simply yields def.
        return key != null ? App.getInstance().getUserPreferencesStore().getBoolean(key, def) : def;
    }

    @Override
    public String getString(String key, String def) {
        Intrinsics.checkNotNullParameter(key, "key");
        CharSequence storedValue = DatabasePreferences.getItems(App.getInstance().getUserPreferencesStore(), false, 1).get(key);
        // A missing key yields def, and so does any stored text that is blank.
        String s = storedValue == null || kotlin.text.StringsKt.isBlank(storedValue) ? null : DatabasePreferences.getItems(App.getInstance().getUserPreferencesStore(), false, 1).get(key);
        return s != null ? s : def;
    }

    @Override
    public void putBoolean(String key, boolean v) {
        Intrinsics.checkNotNullParameter(key, "key");

        App.getInstance().getUserPreferencesStore().putItem(key, String.valueOf(v));

        if (Intrinsics.areEqual(key, "ShowLastDose")) {
            AnalyticsService.INSTANCE.logEventLong(EventName.show_last_dose_changed, ParamName.new_value, v ? 1L : 0L);
        }
    }

    @Override
    public void putString(String key, String v) {
        Intrinsics.checkNotNullParameter(key, "key");

        App.getInstance().getUserPreferencesStore().putItem(key, v);

        if (Intrinsics.areEqual(key, "SnoozeDuration")) {
            // Example: "10" logs 10. The value is stored before it is parsed, so a non-numeric
            // string is already saved when parseLong throws.
            final Long longValue = v != null ? Long.parseLong(v) : null;
            if (longValue != null) AnalyticsService.INSTANCE.logEventLong(EventName.snooze_duration_changed, ParamName.new_value, longValue);
        }
    }
}
