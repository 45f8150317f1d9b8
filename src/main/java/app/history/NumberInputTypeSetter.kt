/*
 * Switches the bound preference edit box to a number keyboard when the dialog binds it.
 */
package app.history

import android.text.InputType
import android.widget.EditText
import androidx.preference.EditTextPreference

object NumberInputTypeSetter : EditTextPreference.OnBindEditTextListener {
    override fun onBindEditText(editText: EditText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER)
    }
}
