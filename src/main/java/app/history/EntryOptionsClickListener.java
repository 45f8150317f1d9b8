/*
 * Click handler for an entry's options button in the today list. It shows a popup whose single
 * item deletes the matching note and refreshes that row in the holder's fragment. Any exception
 * during deletion is logged, reported to the analytics service and shown to the user as a generic
 * error dialog.
 */
package app.history;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.reminder.Medication;
import app.util.AppUtils;
import app.util.NoteDelete;
import app.util.NoteStore;

/**
 * Opens a popup menu that offers to delete the entry.
 */
public final class EntryOptionsClickListener implements View.OnClickListener {
    public final TodayListAdapter.NoteHolder holder;
    public final Medication medication;

    public EntryOptionsClickListener(TodayListAdapter.NoteHolder holder, Medication medication) {
        this.holder = holder;
        this.medication = medication;
    }

    @Override
    public final void onClick(final View it) {
        final PopupMenu menu = new PopupMenu(this.holder.getFragment().requireActivity(), it);
        // The string resource id doubles as the menu item id, which the click handler compares
        // against to recognise the delete choice.
        menu.getMenu().add(0, R.string.action_delete, 0, this.holder.itemView.getContext().getString(R.string.action_delete));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                LoggerSingleton logger = LoggerSingleton.instance;
                FragmentActivity activity = EntryOptionsClickListener.this.holder.getFragment().requireActivity();
                ErrorEvent errorCode = ErrorEvent.generic_error;
                try {
                    if (item.getItemId() == R.string.action_delete) {
                        // Notes are keyed by the negated local id, e.g. localId 12 gives key -12.
                        // The same key is used both to delete the note and to refresh its row.
                        final long key = EntryOptionsClickListener.this.medication.localId * -1;
                        NoteStore notesStore = App.getInstance().getNotesStore();
                        notesStore.databaseHelper.use(new NoteDelete(notesStore, key));
                        EntryOptionsClickListener.this.holder.getFragment().refreshItemById(key, false);
                    }
                } catch (Exception error) {
                    // The activity is captured before the try so the error dialog can be built
                    // even when the failure happens mid-deletion.
                    AppUtils.logError(logger, "safeExecute Error: ", error);
                    AnalyticsService.INSTANCE.logError(errorCode, error);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(R.string.error_title);
                    builder.setMessage(R.string.error_generic_message);
                    builder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
                    builder.show();
                }

                // The click is reported as handled even when deletion failed and the error dialog
                // was shown instead.
                return true;
            }
        });
        menu.show();
    }
}
