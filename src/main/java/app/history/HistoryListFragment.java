/*
 * History screen showing a RecyclerView driven by HistoryAdapter over a StatisticsViewModel. An
 * export menu action asks for a period and writes the notes of that period to a CSV file.
 * showPeriodDialog builds the choice list from the first three Period values, and the chosen
 * item's id indexes back into Period.values() to pick the file name and the date range. The view
 * model's hasData flag marks the dialog as open, so onViewCreated shows it again when the view is
 * rebuilt while the dialog was up.
 */
package app.history;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.errors.CsvExporter;
import app.medication.data.StatisticsViewModel;
import app.ratedialog.CancelClickListener;
import app.ratedialog.SelectorClickListener;
import app.ratedialog.SelectorItem2;
import app.util.NoteStore;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * Fragment showing the history list, with an option to export the entries of a chosen period
 * as a CSV file.
 */
public final class HistoryListFragment extends BaseFragment {
    public static final int NO_INDEX = 0;
    /**
     * One column gives a LinearLayoutManager in onCreateView; any larger value gives a grid with
     * that many spans.
     */
    public int columnCount = NO_INDEX + 1;
    public final Lazy viewModelLazy =
            LazyKt.lazy(new Function0<StatisticsViewModel>() {
                @Override
                public StatisticsViewModel invoke() {
                    return (StatisticsViewModel) new ViewModelProvider(HistoryListFragment.this).get(StatisticsViewModel.class);
                }
            });

    public final void showPeriodDialog() {
        Context context = this.requireContext();
        String title = context.getResources().getString(R.string.fragment_history_list_period_dialog_title);
        Function1<SelectorItem2, Unit> onItemSelected = new Function1<SelectorItem2, Unit>() {
            @Override
            public Unit invoke(SelectorItem2 item) {
                // item.id holds the Period ordinal stored when the list was built, so it indexes
                // straight back into values().
                StatisticsViewModel.Period period = StatisticsViewModel.Period.values()[item.id];
                Fragment fragment = HistoryListFragment.this;
                String filename;
                switch (period.ordinal()) {
                    case 0:
                        filename = "TakeYourPills Report 7 days.csv";
                        break;
                    case 1:
                        filename = "TakeYourPills Report 30 days.csv";
                        break;
                    case 2:
                        filename = "TakeYourPills Report 365 days.csv";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                NoteStore notesStore = App.getInstance().getNotesStore();
                // Each range includes the current date, so the start is one day less than the
                // length back. For a week with the current date on the 10th, the start is the 4th
                // (10 - 6).
                LocalDate fromDate;
                switch (period.ordinal()) {
                    case 0:
                        fromDate = period.currentDate.minusDays(6L);
                        break;
                    case 1:
                        fromDate = period.currentDate.minusDays(29L);
                        break;
                    case 2:
                        fromDate = period.currentDate.minusDays(364L);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                // The end bound is one day past the current date, so with a current date of the
                // 10th the bounds passed are the 4th and the 11th for a week.
                LocalDate toDate = period.currentDate.plusDays(1L);
                List entries = notesStore.loadEntries(fromDate, toDate, true);
                Context fragmentContext = fragment.requireContext();
                // Each loaded entry becomes one CSV row through EntryRowMapper, written under the
                // header resource that includes notes.
                CsvExporter.instance.exportCsv(fragmentContext, filename, entries, R.string.export_file_header_with_notes, new EntryRowMapper(fragmentContext));
                return Unit.INSTANCE;
            }
        };
        StatisticsViewModel.Period[] periods = StatisticsViewModel.Period.values();
        ArrayList<SelectorItem2> items = new ArrayList<>(3);
        int labelIndex = 0;

        // Exactly the first three periods are offered. Period must have at least three values, or
        // the array index throws.
        for (int index = 0; index < 3; ++index) {
            StatisticsViewModel.Period period = periods[index];
            int ordinal = period.ordinal();
            String periodName;
            switch (period.ordinal()) {
                case 0:
                    periodName = context.getResources().getString(R.string.duration_week);
                    break;
                case 1:
                    periodName = context.getResources().getString(R.string.duration_month);
                    break;
                case 2:
                    periodName = context.getResources().getString(R.string.duration_year);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            items.add(new SelectorItem2(ordinal, periodName));
        }

        String cancelText = context.getResources().getString(R.string.fragment_history_list_period_dialog_cancel);

        int size = items.size();
        // Fresh copies of each item are handed to the click listener alongside the original list.
        SelectorItem2[] itemCopies = new SelectorItem2[size];
        for (int index = 0; index < size; index++) {
            SelectorItem2 item = items.get(index);
            itemCopies[index] = new SelectorItem2(item.id, item.text);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        if (title != null) {
            builder.setTitle(title);
        }

        int labelCount = items.size();
        String[] labels = new String[labelCount];
        // labelIndex, started at 0 above, walks the list so each label's position matches its
        // item's position, which the click listener relies on.
        for (; labelIndex < labelCount; labelIndex++) {
            labels[labelIndex] = items.get(labelIndex).text;
        }

        SelectorClickListener clickListener = new SelectorClickListener(title, items, onItemSelected, itemCopies, cancelText);
        builder.setItems(labels, clickListener);
        CancelClickListener cancelListener = CancelClickListener.INSTANCE;
        builder.setNegativeButton(cancelText, cancelListener);
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        // Any close (a period, Cancel, back) clears the flag.
        dialog.setOnDismissListener(it -> this.getViewModel().hasData = false);
        dialog.show();
        // Set after show so a rebuilt view reopens the dialog. The dismiss listener clears it
        // again on any close.
        this.getViewModel().hasData = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A still-set flag means the dialog was open when the previous view went away, so it is
        // shown again.
        if (this.getViewModel().hasData) {
            this.showPeriodDialog();
        }

    }

    public final StatisticsViewModel getViewModel() {
        return (StatisticsViewModel) viewModelLazy.getValue();
    }

    @Override
    public void onHideKeyboard() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        // The layout root is expected to be the list itself. Any other root is returned without a
        // layout manager or adapter.
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            LinearLayoutManager layoutManager;
            if (this.columnCount <= 1) {
                Context context = recyclerView.getContext();
                layoutManager = new LinearLayoutManager(context);
            } else {
                Context context = recyclerView.getContext();
                int span = this.columnCount;
                layoutManager = new GridLayoutManager(context, span);
            }

            recyclerView.setLayoutManager(layoutManager);
            StatisticsViewModel model = this.getViewModel();
            recyclerView.setAdapter(new HistoryAdapter(this, model));
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The export case falls through to default, returning true after opening the dialog and
        // false for any other item.
        switch(item.getItemId()) {
            case R.id.action_export:
                this.showPeriodDialog();
                handled = true;
            default:
                return handled;
        }
    }

    @Override
    public boolean isFabVisible() {
        return false;
    }

    @Override
    public String getTitle() {
        return this.getResources().getString(R.string.page_title_history);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public String getScreenTag() {
        return "HistoryListFragment";
    }
}
