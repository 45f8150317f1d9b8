/*
 * Settings screen that loads its preferences from an XML resource through a custom AppPreferences
 * data store. The notifications entry opens the system notification settings for this app, and the
 * version entry shows a fixed summary. The snooze duration entry gets a minutes summary, numeric
 * input and a non-blank check. The fragment also answers the TitledScreen questions for its host
 * and reports the screen to Firebase Analytics once the view exists.
 */
package app.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.util.AppPreferences
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class SettingsFragment : PreferenceFragmentCompat(), TitledScreen {

    /**
     * The data store is set before the XML is loaded, so the preferences read their initial values
     * through it.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Use a custom data store for the app preferences
        preferenceManager.preferenceDataStore = AppPreferences()

        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        // Open the system notification settings of this app when clicked
        val pushNotificationsPref = findPreference<Preference>("pref_general_notifications")
        pushNotificationsPref?.let {
            it.onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val context = this@SettingsFragment.requireActivity()

                    // Links to this app's notification settings.
                    val intent = Intent()
                    val apiVersion = android.os.Build.VERSION.SDK_INT
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    // API 26 and above read the package under the android.provider extra key.
                    // Older releases read app_package together with app_uid.
                    if (apiVersion >= android.os.Build.VERSION_CODES.O) { // API 26 or higher
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    } else { // Older versions
                        intent.putExtra("app_package", context.packageName)
                        intent.putExtra("app_uid", context.applicationInfo.uid)
                    }
                    context.startActivity(intent)
                    // Returning true reports the click as handled.
                    true
                }
        }

        // Show the app version
        val appVersionPref = findPreference<Preference>("pref_about_version")
        appVersionPref?.let { it.summary = "2.1.13" }

        // Set up the snooze duration preference
        val snoozePref = findPreference<EditTextPreference>("SnoozeDuration")
        snoozePref?.let {
            it.summaryProvider = Preference.SummaryProvider<EditTextPreference> { preference ->
                val minute = try {
                    // Null or non-numeric text falls back to the default_snooze_duration resource,
                    // or to 5 when the fragment has no context; for example, text "abc" shows the
                    // default.
                    preference.text!!.toInt()
                } catch (e: Exception) {
                    this@SettingsFragment.context?.resources?.getInteger(R.integer.default_snooze_duration) ?: 5
                }
                // Exactly 1 uses the singular minute string; 0, 5 or any other value uses the
                // plural one.
                if (minute == 1) {
                    this@SettingsFragment.getString(R.string.settings_fragment_minute, minute)
                } else {
                    this@SettingsFragment.getString(R.string.settings_fragment_minutes, minute)
                }
            }
        }
        snoozePref?.let {
            it.setOnBindEditTextListener(NumberInputTypeSetter)
        }
        snoozePref?.let {
            it.onPreferenceChangeListener = NonBlankValidator
        }
    }

    /**
     * Fixed answers to TitledScreen: navigating away is allowed, while back and the FAB are turned
     * off.
     */
    override fun getTitle(): String = "Settings"
    override fun canNavigateAway(): Boolean = true
    override fun isBackEnabled(): Boolean = false
    override fun isFabVisible(): Boolean = false
    override fun getScreenTag(): String? = "SettingsFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a MainActivity, or this cast throws.
        val activity = this.activity as MainActivity;
        activity.updateTitle("Settings", false)

        // Analytics failures are swallowed so they cannot stop the screen from showing.
        try {
            Firebase.analytics.setCurrentScreen(
                this.requireActivity(),
                "SettingsFragment",
                "SettingsFragment"
            )
        } catch (e: Exception) {

        }
    }
}
