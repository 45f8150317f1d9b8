/*
 * Multi-choice listener for a dialog. Each checkbox change is copied into the matching
 * SelectorItem, the positive button is enabled only while at least one choice is checked, and the
 * whole choices array goes to onItemChecked after each change.
 */
package app.ratedialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

internal class MultiChoiceListener(
    message: CharSequence,
    private val items: MutableList<SelectorItem>,
    private val choices: Array<SelectorItem>,
    private val onItemChecked: (Array<SelectorItem>) -> Unit,
    title: String,
    selection: Ref.BooleanRef?,
    secondaryAction: String,
    private val onDismiss: (Array<SelectorItem>) -> Unit
): DialogInterface.OnMultiChoiceClickListener{
    /**
     * which indexes choices directly, so choices must follow the dialog's item order; unchecking
     * the last checked item disables the positive button.
     */
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        choices[which].checked = isChecked
        val positive = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        var checked = false
        for (item in choices){
            if (item.checked) {
                checked = true
                break
            }
        }
        positive.isEnabled = checked

        onItemChecked(choices)
    }
}
