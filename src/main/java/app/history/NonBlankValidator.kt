/*
 * Rejects a new value that is null, empty or only whitespace; returning false keeps the old value.
 */
package app.history

import androidx.preference.Preference

object NonBlankValidator : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val stringValue = newValue as String?
        if (stringValue.isNullOrBlank()) { // Shouldn't be empty
            return false
        }

        return true
    }
}
