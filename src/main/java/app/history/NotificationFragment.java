/*
 * Shows one medication in a MedicationReminderView, found by the medicationId argument and
 * optionally tied to a day given as an epoch-day notificationDate. When that day is not today,
 * onViewCreated swaps in a copy of the medication loaded for that day. While resumed, the fragment
 * listens on the event bus for history changes and rebinds the view. View lookups go through
 * findCachedView, whose cache is cleared when the view is destroyed. A LogPreviousDialog that
 * survives recreation is reattached to the reminder view as its result listener.
 */
package app.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.solnevio.TakeYourPills.views.MedicationReminderView;

import app.ratedialog.BusListener;
import app.ratedialog.EventBus;
import app.reminder.HistoryItem;
import app.reminder.Medication;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class NotificationFragment extends BaseFragment implements BusListener {

    // ARG_MEDICATION_ID
    public Medication medication;

    /**
     * This stays null when the argument holds -1, which means no particular day.
     */
    public LocalDate notificationDate;

    /**
     * Maps view ids to looked-up views. It is created on the first findCachedView call.
     */
    public HashMap viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String medicationId = bundle.getString("medicationId");
            // Both the id argument and a stored medication with that id must exist; otherwise
            // onCreate throws.
            Intrinsics.checkNotNull(medicationId);
            Medication medication = App.getInstance().getMedicationsStore().findByGuid(medicationId);
            Intrinsics.checkNotNull(medication);
            this.medication = medication;
            long j = bundle.getLong("notificationDate");
            // -1 marks no date; any other value is read as days since the epoch.
            if (j != -1) {
                this.notificationDate = LocalDate.ofEpochDay(j);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void accept(Object param) {
        MedicationReminderView viewExt = (MedicationReminderView) findCachedView(R.id.fragment_notification_med_reminder_view);
        Medication medication = this.medication;
        if (medication != null) {
            viewExt.setMedication(medication);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so events arrive only between these two calls.
        EventBus.instance.subscribe("HISTORY_CHANGED_EVENT", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.instance.unsubscribe("HISTORY_CHANGED_EVENT", this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        LocalDate localDate = this.notificationDate;
        if (localDate != null) {
            ((MedicationReminderView) findCachedView(R.id.fragment_notification_med_reminder_view)).setDate(localDate);
        }
        // For a day other than today, this.medication is replaced by a copy. The copy is given the
        // original's history list and then passed to loadMedicationForDate with that day.
        LocalDate localDate2 = this.notificationDate;
        if (localDate2 != null) {
            LocalDate today = LocalDate.now();
            if (!Intrinsics.areEqual(localDate2, today)) {
                Medication medication = this.medication;
                if (medication != null) {
                    // The history is read before the copy replaces this.medication, so it comes
                    // from the original object.
                    List<HistoryItem> history = medication.history;
                    Medication medication2 = this.medication;
                    if (medication2 != null) {
                        Medication copy$default = medication2.copy();
                        this.medication = copy$default;
                        if (copy$default != null) {
                            Intrinsics.checkNotNullParameter(history, "<set-?>");
                            copy$default.history = history;
                            App.getInstance().getMedicationsStore().loadMedicationForDate(this.medication, localDate2);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("medication");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("medication");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("medication");
                    throw null;
                }
            }
        }
        ((MedicationReminderView) findCachedView(R.id.fragment_notification_med_reminder_view)).findViewById(R.id.view_med_reminder_more).setVisibility(8);
        MedicationReminderView viewExt = (MedicationReminderView) findCachedView(R.id.fragment_notification_med_reminder_view);
        Medication medication3 = this.medication;
        if (medication3 != null) {
            viewExt.setMedication(medication3);
            // A dialog restored under this tag after recreation is a new instance with no
            // listener. Pointing it at the new reminder view lets its OK result still be
            // delivered.
            LogPreviousDialog logPreviousDialog = (LogPreviousDialog) getChildFragmentManager().findFragmentByTag("FRAGMENT_LOG_PREVIOUS_TAG");
            if (logPreviousDialog != null) {
                logPreviousDialog.setOnDateTimeSetListener((MedicationReminderView) findCachedView(R.id.fragment_notification_med_reminder_view));
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("medication");
        throw null;
    }

    @Override
    public void onHideKeyboard() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    /**
     * Returns null while the fragment has no view. Otherwise each id's lookup is cached; a lookup
     * that found nothing is stored as null and so is repeated on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = hashMap != null ? (View) hashMap.get(i) : (View) null;
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            HashMap hashMap2 = this.viewCache;
            if (hashMap2 != null) {
                hashMap2.put(i, view);
            }
        }
        return view;
    }

    @Override
    public String getTitle() {
        return App.getInstance().getProfileStore().getActiveProfile().displayName();
    }


    @Override
    public String getScreenTag() {
        return "NotificationFragment";
    }

}
