/*
 * Handles a choice from a history entry's popup menu. The edit-time item opens a LogPreviousDialog
 * prefilled with the entry's time, and the listener adapter receives the chosen date-time. Any
 * other item deletes the entry and reloads the adapter's list, diffing the fresh list against the
 * current items so only changed rows are redrawn. Failures are logged, reported and shown as an
 * error dialog when an activity is present.
 */
package app.history;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DiffUtil;

import com.solnevio.TakeYourPills.MainActivity;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.medication.data.MedicationDiffCallback;
import app.medication.data.MedicationTakenAction;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.reminder.HistoryItem;
import app.reminder.Medication;
import app.util.AppUtils;

import java.util.List;

/**
 * Popup menu handler of a history entry: edits the entry's time or deletes the entry.
 */
public final class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final Medication medication;
    public final HistoryAdapter adapter;
    public final HistoryAdapter listener;
    public final MainActivity activity;
    public final HistoryItem historyItem;

    public ItemMenuClickListener(HistoryAdapter adapter, MainActivity activity, Medication medication, HistoryItem historyItem,
                                 HistoryAdapter listener) {
        this.adapter = adapter;
        this.activity = activity;
        this.medication = medication;
        this.historyItem = historyItem;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        LoggerSingleton logger = LoggerSingleton.instance;
        MainActivity activity = this.activity;
        ErrorEvent errorCode = ErrorEvent.generic_error;
        try {
            // Any item other than edit time is treated as delete.
            if (it.getItemId() == R.string.reminder_popup_edit_time) {
                LogPreviousDialog
                        dialog = LogPreviousDialog.factory.newInstance(new MedicationTakenAction(medication, null, historyItem.dateTime, false,
                        8), historyItem.dateTime, true);
                // The listener adapter receives the date-time the user picks; the dialog is
                // attached to the fragment's child fragment manager.
                dialog.setOnDateTimeSetListener(this.listener);
                dialog.show(this.adapter.fragment.getChildFragmentManager(), "FRAGMENT_LOG_PREVIOUS_TAG");
            } else {
                this.medication.deleteHistoryEntry(this.activity, this.historyItem);
                HistoryAdapter listAdapter = this.adapter;
                listAdapter.lastDate = null;
                // The first argument is (selectedIndex + 1) * 50, e.g. 150 when selectedIndex is
                // 2, and loading starts at offset 0.
                List<HistoryAdapter.HistoryItem> fetchedItems = listAdapter.loadItems((listAdapter.viewModel.selectedIndex + 1) * 50, 0);
                // The diff must be computed before items is replaced, because the callback
                // compares the new list with the old one. Dispatch comes last so the adapter
                // already serves the new list when it is notified.
                DiffUtil.DiffResult changeset = DiffUtil.calculateDiff(new MedicationDiffCallback(fetchedItems, listAdapter.items));
                listAdapter.items = fetchedItems;
                changeset.dispatchUpdatesTo(listAdapter);
            }
        } catch (Exception error) {
            AppUtils.logError(logger, "safeExecute Error: ", error);
            AnalyticsService.INSTANCE.logError(errorCode, error);
            if (activity != null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle(R.string.error_title);
                builder.setMessage(R.string.error_generic_message);
                builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                builder.show();
            }
        }

        // Returns true in every case, so the popup treats the click as handled even after an
        // error.
        return true;
    }
}
