/*
 * Holds the editable state of one medication and its reminder for an edit screen, loads it from
 * the app's medications store, tells whether it differs from what was loaded, and writes it back
 * with alarm scheduling. loadMedication must run first, because it fills originalMedication,
 * medication, reminder and startHour, which the getters and later methods read and which throw
 * when still unset. Edits go into the medication and reminder copies while originalMedication
 * stays as the baseline. hasUnsavedChanges compares the two. saveMedication updates or inserts the
 * medication, then reschedules or deletes the reminder when it changed, and ends with a toast
 * naming the next alarm time.
 */
package app.medication.data;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import app.reminder.DaysOfWeek;
import app.reminder.IntervalType;
import app.reminder.Medication;
import app.reminder.Reminder;
import app.reminder.ReminderDetailLambda;
import app.reminder.TriggerTime;
import app.errors.AlarmScheduler;
import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import app.errors.EventName;
import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;
import app.ratedialog.WeekDays;
import app.util.InsertMedicationAction;
import app.util.MedicationUpdate;
import app.util.MedicationsSQLiteDataStore;
import app.util.ProfileStore;

import app.util.AppUtils;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class MedicationEditViewModel extends ViewModel {
   /**
    * Working copy that the screen edits; saveMedication writes this object to the store.
    */
   public Medication medication;
   public boolean isInitialized;
   public boolean isNewMedication;
   /**
    * Baseline taken at load time; hasUnsavedChanges and saveMedication compare against it and
    * never edit its fields apart from trigger times in loadMedication.
    */
   public Medication originalMedication;
   /**
    * Working reminder. After loadMedication it is non-null even when the medication has no
    * schedule, so hasReminder, not this field, tells whether a reminder is wanted.
    */
   public Reminder reminder;
   /**
    * Picker choice derived in loadMedication from triggerDays and dayInterval, and switched by
    * setDaysOfWeek.
    */
   public MedicationEditViewModel.Frequency frequency = MedicationEditViewModel.Frequency.EveryDay;
   public DaysOfWeek daysOfWeek;
   public DaysOfWeek tempTriggerDays;
   public int interval;
   /**
    * Days from the reminder's start date to its end date; 7 when there is no end date.
    * updateLastTriggerDate adds it to the start date.
    */
   public int dayCount;
   /**
    * Separate copy of the reminder's first trigger time; for EveryXHours reminders saveMedication
    * writes it into slot 0 before comparing and saving.
    */
   public TriggerTime startHour;
   /**
    * Second copy of the same trigger time, left unedited so hasUnsavedChanges can spot a changed
    * start time of day.
    */
   public TriggerTime originalStartHour;
   public int tempDuration;
   public int tempTimes;
   /**
    * When true, updateLastTriggerDate gives the reminder an end date dayCount days after its
    * start; loadMedication sets it when the stored reminder already has an end date.
    */
   public boolean hasTriggerTime;
   /**
    * Decides at save time whether the reminder is scheduled (true) or the baseline's reminder is
    * removed (false).
    */
   public boolean hasReminder;
   public boolean isOriginalLinked;
   public boolean isFirstRun;
   public int selectedPosition;
   public int tempTimesPerDay;
   public int tempInterval;
   public boolean isLoading;
   public boolean isSaved;
   public boolean showDatePicker;
   public boolean showTimePicker;
   public boolean showDayPicker;
   public boolean showIntervalPicker;
   public boolean showNotes;
   public boolean showSummary;
   public boolean showAdvanced;
   public final int[] intervalOptions = new int[]{30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720};
   public boolean isReminderEnabled = true;
   public boolean isNotifyEnabled = true;
   public boolean detailsExpanded = true;
   public boolean isTriggerAtStart = true;

   /**
    * Each of these four getters returns its field or throws UninitializedPropertyAccessException
    * through the Kotlin runtime while the field is still null; medication, reminder and startHour
    * are filled by loadMedication.
    */
   public final Medication getMedication() {
      Medication currentMedication = this.medication;
      if (currentMedication == null) {
         Intrinsics.throwUninitializedPropertyAccessException("medication");
      }

      return currentMedication;
   }

   public final Reminder getReminder() {
      Reminder currentReminder = this.reminder;
      if (currentReminder == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reminder");
      }

      return currentReminder;
   }

   public final TriggerTime getStartHour() {
      TriggerTime currentStartHour = this.startHour;
      if (currentStartHour == null) {
         Intrinsics.throwUninitializedPropertyAccessException("startHour");
      }

      return currentStartHour;
   }

   public final DaysOfWeek getTempTriggerDays() {
      DaysOfWeek currentTriggerDays = this.tempTriggerDays;
      if (currentTriggerDays == null) {
         Intrinsics.throwUninitializedPropertyAccessException("tempTriggerDays");
      }

      return currentTriggerDays;
   }

   /**
    * Runs its body only once per view model, since isInitialized is set at the end, so later calls
    * keep the user's edits. A null uid, or one the store does not know, gives a blank medication
    * and isNewMedication false; a found record sets isNewMedication and isOriginalLinked true,
    * which makes saveMedication take its update path.
    */
   public final void loadMedication(String uid) {
      if (!this.isInitialized) {
         Medication medFromDb = null;
         if (uid != null) {
            medFromDb = App.getInstance().getMedicationsStore().findByGuid(uid);
         }

         if (medFromDb != null) {
            // The baseline is a copy of the stored record. An inactive schedule is removed from
            // it, and because the working copy is made from the baseline below, the working
            // medication then has no schedule either.
            Reminder originalSchedule = (this.originalMedication = medFromDb.copy()).schedule;
            if (originalSchedule != null && !originalSchedule.isActive()) {
               Medication original = this.originalMedication;
               if (original == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
               }

               original.schedule = null;
            }

            this.isNewMedication = true;
            this.isOriginalLinked = true;
         } else {
            this.originalMedication = new Medication(0L, "", "");
            this.isNewMedication = false;
         }

         Medication original = this.originalMedication;
         if (original == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
         }

         // The working medication is copied from the baseline, so edits to its plain fields leave
         // originalMedication as it was.
         Medication editedMedication = original.copy();
         this.medication = editedMedication;
         this.tempDuration = editedMedication.intervalHours;
         this.tempTimes = editedMedication.dosageCount;
         Reminder schedule = editedMedication.schedule;
         Reminder editedReminder;
         if (schedule != null) {
            editedReminder = schedule.copy();
         } else {
            LocalDate today = LocalDate.now();
            Intrinsics.checkNotNullExpressionValue(today, "LocalDate.now()");
            editedReminder = new Reminder(-1L, today);
         }

         this.reminder = editedReminder;
         // No schedule: a default reminder is built with one trigger time from addNewTriggerTime,
         // then given dayCount 7 and interval 480.
         if (schedule == null) {
            this.hasReminder = false;
            TriggerTime triggerTime = this.addNewTriggerTime();
            Reminder currentReminder = this.reminder;
            if (currentReminder == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            // The start date follows the trigger's date, so rounding up past midnight moves it; at
            // 23:20 the trigger is 00:00 the next day and the start date becomes that day.
            LocalDate startDate = triggerTime.dateTime.toLocalDate();
            Intrinsics.checkNotNullExpressionValue(startDate, "triggerTime.dateTime.toLocalDate()");
            currentReminder.startDate = startDate;
            // startHour and originalStartHour are two further copies of the trigger, so editing
            // startHour does not change the baseline value.
            this.originalStartHour = TriggerTime.copy$default(this.startHour = TriggerTime.copy$default(triggerTime, null, null, 3), null, null, 3);
            this.dayCount = 7;
            Reminder reminderWithInterval = this.reminder;
            if (reminderWithInterval == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            reminderWithInterval.interval = 480;
         } else {
            // Existing schedule: both start-hour copies come from the first trigger time in the
            // reminder's list.
            this.originalStartHour = TriggerTime.copy$default(this.startHour = TriggerTime.copy$default(editedReminder.triggerTimes.get(0), null, null, 3), null, null, 3);
            Reminder currentReminder = this.reminder;
            if (currentReminder == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            if (currentReminder.frequency == IntervalType.EveryXHours) {
               // Replace the stored trigger times with the ones for today in every copy
               LocalDate today = LocalDate.now();
               Intrinsics.checkNotNullExpressionValue(today, "LocalDate.now()");
               // The three lists receive the same entries, so the reminder, the medication's
               // schedule and the baseline schedule still compare equal until the user edits
               // something.
               List<TriggerTime> todaysTriggerTimes = currentReminder.triggersOn(today);
               Reminder reminderToClear = this.reminder;
               if (reminderToClear == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("reminder");
               }

               reminderToClear.triggerTimes.clear();
               Reminder reminderToFill = this.reminder;
               if (reminderToFill == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("reminder");
               }

               reminderToFill.triggerTimes.addAll(todaysTriggerTimes);
               Medication currentMedication = this.medication;
               if (currentMedication == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("medication");
               }

               Reminder medicationSchedule = currentMedication.schedule;
               if (medicationSchedule != null) {
                  List<TriggerTime> triggerTimes = medicationSchedule.triggerTimes;
                  if (triggerTimes != null) {
                     triggerTimes.clear();
                  }
               }

               currentMedication = this.medication;
               if (currentMedication == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("medication");
               }

               medicationSchedule = currentMedication.schedule;
               if (medicationSchedule != null) {
                  List<TriggerTime> triggerTimes = medicationSchedule.triggerTimes;
                  if (triggerTimes != null) {
                     triggerTimes.addAll(todaysTriggerTimes);
                  }
               }

               Medication originalToUpdate = this.originalMedication;
               if (originalToUpdate == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
               }

               Reminder originalSchedule = originalToUpdate.schedule;
               if (originalSchedule != null) {
                  List<TriggerTime> triggerTimes = originalSchedule.triggerTimes;
                  if (triggerTimes != null) {
                     triggerTimes.clear();
                  }
               }

               originalToUpdate = this.originalMedication;
               if (originalToUpdate == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
               }

               originalSchedule = originalToUpdate.schedule;
               if (originalSchedule != null) {
                  List<TriggerTime> triggerTimes = originalSchedule.triggerTimes;
                  if (triggerTimes != null) {
                     triggerTimes.addAll(todaysTriggerTimes);
                  }
               }
            }

            this.hasReminder = true;
            Reminder reminderWithDates = this.reminder;
            if (reminderWithDates == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            LocalDate endDate = reminderWithDates.endDate;
            if (endDate != null) {
               // Whole days between the two dates; a start of 1 March and an end of 8 March gives
               // 7. hasTriggerTime is then set so that a later updateLastTriggerDate keeps an end
               // date.
               this.dayCount = (int)Duration.between(reminderWithDates.startDate.atStartOfDay(), endDate.atStartOfDay()).toDays();
               this.hasTriggerTime = true;
            } else {
               this.dayCount = 7;
            }

            Reminder reminderWithDays = this.reminder;
            if (reminderWithDays == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            // A non-zero triggerDays bit mask takes precedence over dayInterval; when both are
            // zero the frequency is EveryDay.
            if (reminderWithDays.triggerDays.bits != 0) {
               this.frequency = MedicationEditViewModel.Frequency.SpecificDaysOfWeek;
            } else if (reminderWithDays.dayInterval != 0) {
               this.frequency = MedicationEditViewModel.Frequency.EveryXDays;
            } else {
               this.frequency = MedicationEditViewModel.Frequency.EveryDay;
            }
         }

         Reminder loadedReminder = this.reminder;
         if (loadedReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }

         // daysOfWeek and interval mirror the loaded reminder. isInitialized is set last, so a
         // throw above leaves the next call to run the load again.
         this.daysOfWeek = loadedReminder.triggerDays;
         this.interval = loadedReminder.dayInterval;
         this.isInitialized = true;
      }
   }

   /**
    * Returns tempTimesPerDay when it is non-zero, otherwise the reminder's dayInterval, otherwise
    * 2. With tempTimesPerDay 0 and dayInterval 3 the result is 3; with both 0 it is 2.
    */
   public final int getTimesPerDay() {
      int timesPerDay = this.tempTimesPerDay;
      if (timesPerDay == 0) {
         Reminder currentReminder = this.reminder;
         if (currentReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }

         timesPerDay = currentReminder.dayInterval;
         if (timesPerDay == 0) {
            timesPerDay = 2;
         }
      }

      return timesPerDay;
   }

   /**
    * Storing a day set always clears dayInterval, so the reminder never keeps both a day mask and
    * a day interval from this call. An empty mask switches frequency back to EveryDay and leaves
    * the daysOfWeek field as it was.
    */
   public final void setDaysOfWeek(DaysOfWeek daysOfWeek) {
      Intrinsics.checkNotNullParameter(daysOfWeek, "daysOfWeek");
      Reminder currentReminder = this.reminder;
      if (currentReminder == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reminder");
      }

      Intrinsics.checkNotNullParameter(daysOfWeek, "<set-?>");
      currentReminder.triggerDays = daysOfWeek;
      currentReminder = this.reminder;
      if (currentReminder == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reminder");
      }

      currentReminder.dayInterval = 0;
      if (daysOfWeek.bits != 0) {
         this.daysOfWeek = daysOfWeek;
         this.frequency = MedicationEditViewModel.Frequency.SpecificDaysOfWeek;
      } else {
         this.frequency = MedicationEditViewModel.Frequency.EveryDay;
      }

   }

   /**
    * With hasTriggerTime the end date becomes start date plus dayCount; for a start of 1 March and
    * a dayCount of 7 that is 8 March. Without it the end date is cleared to null. It must be
    * called again after the start date or dayCount changes.
    */
   public final void updateLastTriggerDate() {
      LocalDate endDate = null;
      Reminder currentReminder;
      if (this.hasTriggerTime) {
         currentReminder = this.reminder;
         if (currentReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }

         endDate = currentReminder.startDate.plusDays((long)this.dayCount);
      } else {
         currentReminder = this.reminder;
         if (currentReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }
      }

      currentReminder.endDate = endDate;
   }

   /**
    * Appends a new trigger time with a random UUID to the reminder and returns it. When the list
    * already has entries, the new time is the last one plus the medication's intervalHours, or
    * plus 4 hours when that is 0; a last time of 08:00 with intervalHours 0 gives 12:00. This path
    * needs medication to be set.
    */
   public final TriggerTime addNewTriggerTime() {
      Reminder currentReminder = this.reminder;
      if (currentReminder == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reminder");
      }

      List<TriggerTime> triggerTimes = currentReminder.triggerTimes;
      Intrinsics.checkNotNullParameter(triggerTimes, "$this$lastOrNull");
      TriggerTime lastTriggerTime = triggerTimes.isEmpty() ? null : triggerTimes.get(triggerTimes.size() - 1);
      LocalDateTime dateTimeToAdd;
      if (lastTriggerTime != null) {
         LocalDateTime lastDateTime = lastTriggerTime.dateTime;
         Medication currentMedication = this.medication;
         if (currentMedication == null) {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
         }

         int intervalHours = currentMedication.intervalHours;
         dateTimeToAdd = lastDateTime.plusHours(intervalHours != 0 ? intervalHours : 4L);
         Intrinsics.checkNotNullExpressionValue(dateTimeToAdd, "lastTriggerTime.dateTime\u2026LT_TRIGGER_TIME_INTERVAL)");
      } else {
         dateTimeToAdd = LocalDateTime.now();
         Intrinsics.checkNotNullExpressionValue(dateTimeToAdd, "LocalDateTime.now()");
         // Round up to the next full hour
         if (dateTimeToAdd.getMinute() > 0 || dateTimeToAdd.getSecond() > 0) {
            // 14:05:30 becomes 14:00 and then 15:00. A time already on the hour, with minutes and
            // seconds both zero, is kept as it is.
            LocalDateTime fullHour = LocalDateTime.of(dateTimeToAdd.getYear(), dateTimeToAdd.getMonth(), dateTimeToAdd.getDayOfMonth(), dateTimeToAdd.getHour(), 0, 0);
            Intrinsics.checkNotNullExpressionValue(fullHour, "LocalDateTime.of(\n      \u2026      0\n                )");
            dateTimeToAdd = fullHour.plusHours(1L);
            Intrinsics.checkNotNullExpressionValue(dateTimeToAdd, "dateTimeToAdd.plusHours(1)");
         }
      }

      String newUid = UUID.randomUUID().toString();
      Intrinsics.checkNotNullExpressionValue(newUid, "UUID.randomUUID().toString()");
      TriggerTime triggerTime = new TriggerTime(dateTimeToAdd, newUid);
      Reminder reminderToAdd = this.reminder;
      if (reminderToAdd == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reminder");
      }

      reminderToAdd.triggerTimes.add(triggerTime);
      return triggerTime;
   }

   /**
    * Returns true when the working state differs from the baseline. With hasReminder false the
    * reminder counts as null, so turning the reminder off shows as a change only if the baseline
    * had a schedule.
    */
   public final boolean hasUnsavedChanges() {
      boolean withReminder = this.hasReminder;
      Reminder currentReminder;
      if (withReminder) {
         currentReminder = this.reminder;
         if (currentReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }
      } else {
         currentReminder = null;
      }

      Medication original = this.originalMedication;
      if (original == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
      }

      Reminder originalSchedule = original.schedule;
      boolean changed = true;
      if (originalSchedule != null && originalSchedule.triggerTimes != null && withReminder) {
         // For EveryXHours reminders the edited start time is held in startHour rather than in the
         // trigger list until save, so its time of day is compared on its own and any difference
         // returns true straight away.
         if (originalSchedule.frequency == IntervalType.EveryXHours) {
            TriggerTime originalStart = this.originalStartHour;
            if (originalStart == null) {
               Intrinsics.throwUninitializedPropertyAccessException("_originalStartHour");
            }

            LocalTime originalTime = originalStart.getLocalTime();
            TriggerTime currentStart = this.startHour;
            if (currentStart == null) {
               Intrinsics.throwUninitializedPropertyAccessException("startHour");
            }

            if (!Intrinsics.areEqual(originalTime, currentStart.getLocalTime())) {
               return true;
            }
         }
      }

      original = this.originalMedication;
      if (original == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
      }

      Medication currentMedication = this.medication;
      if (currentMedication == null) {
         Intrinsics.throwUninitializedPropertyAccessException("medication");
      }

      // Otherwise there are no changes only when both the medication and the baseline schedule
      // equal their working counterparts, as judged by their equals methods.
      if (Intrinsics.areEqual(original, currentMedication)) {
         original = this.originalMedication;
         if (original == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
         }

         if (Intrinsics.areEqual(original.schedule, currentReminder)) {
            changed = false;
         }
      }

      return changed;
   }

   /**
    * Runs in this order: the medication is updated or inserted and logged, the reminder is handled
    * only if it differs from the baseline, and a toast is shown. The medication stays saved even
    * when reminder scheduling fails.
    */
   public final void saveMedication(FragmentActivity activity) {
      IntervalType everyXHours = IntervalType.EveryXHours;
      Intrinsics.checkNotNullParameter(activity, "activity");
      EventName eventName;
      AnalyticsService analytics;
      SaveMedicationLambda afterLog;
      if (this.isNewMedication) {
         MedicationsSQLiteDataStore store = App.getInstance().getMedicationsStore();
         Medication currentMedication = this.medication;
         if (currentMedication == null) {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
         }

         // Update path: the medication's schedule is reset to the one in the store, so the
         // medication update does not carry reminder edits; the reminder is written separately
         // further down.
         Medication storedMedication = store.findByGuid(currentMedication.uid);
         currentMedication.schedule = storedMedication != null ? storedMedication.schedule : null;
         Medication medicationToUpdate = this.medication;
         if (medicationToUpdate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
         }

         Intrinsics.checkNotNullParameter(medicationToUpdate, "medication");
         store.loadIfNeeded();
         // The same timestamp is stored in the medication's endDate field and passed to the update
         // action.
         LocalDateTime now = medicationToUpdate.endDate = LocalDateTime.now();
         store.databaseHelper.use(new MedicationUpdate(store, medicationToUpdate, now));
         List<Medication> items = store.items;
         if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_items");
         }

         // Finds the position of the stored entry with the same uid so the in-memory list holds
         // the updated object; index is -1 when no entry matches.
         Iterator<Medication> iterator = items.iterator();
         int index = 0;
         while (true) {
            if (!iterator.hasNext()) {
               index = -1;
               break;
            }

            if (Intrinsics.areEqual(iterator.next().uid, medicationToUpdate.uid)) {
               break;
            }

            ++index;
         }

         List<Medication> itemsToUpdate = store.items;
         if (itemsToUpdate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_items");
         }

         itemsToUpdate.set(index, medicationToUpdate);
         eventName = EventName.edit_medication;
         analytics = AnalyticsService.INSTANCE;
         afterLog = new SaveMedicationLambda(this);
      } else {
         MedicationsSQLiteDataStore store = App.getInstance().getMedicationsStore();
         Medication newMedication = this.medication;
         if (newMedication == null) {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
         }

         Intrinsics.checkNotNullParameter(newMedication, "medication");
         store.loadIfNeeded();
         // Insert path: startDate is stamped with the current time, the row is inserted, and the
         // object is appended to the store's in-memory list.
         LocalDateTime now = newMedication.startDate = LocalDateTime.now();
         store.databaseHelper.use(new InsertMedicationAction(store, newMedication, now));
         List<Medication> items = store.items;
         if (items == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_items");
         }

         items.add(newMedication);
         eventName = EventName.new_medication;
         analytics = AnalyticsService.INSTANCE;
         afterLog = new SaveMedicationLambda(this);
      }

      analytics.logEventBlock(eventName, afterLog);
      Reminder decideOnPersist;
      // decideOnPersist is the reminder as it will be stored, or null when the reminder is off.
      // For EveryXHours, slot 0 is first replaced by startHour so that the edited start is part of
      // the comparison.
      if (this.hasReminder) {
         Reminder currentReminder = this.reminder;
         if (currentReminder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }

         if (currentReminder.frequency == everyXHours) {
            List<TriggerTime> triggerTimes = currentReminder.triggerTimes;
            TriggerTime currentStart = this.startHour;
            if (currentStart == null) {
               Intrinsics.throwUninitializedPropertyAccessException("startHour");
            }

            triggerTimes.set(0, currentStart);
         }

         decideOnPersist = this.reminder;
         if (decideOnPersist == null) {
            Intrinsics.throwUninitializedPropertyAccessException("reminder");
         }
      } else {
         decideOnPersist = null;
      }

      Medication original = this.originalMedication;
      if (original == null) {
         Intrinsics.throwUninitializedPropertyAccessException("_originalMedication");
      }

      LocalDateTime reminderTime;
      // Reminder work happens only when this differs from the baseline schedule; when it is
      // unchanged, no alarm is touched and the toast has no time in it.
      if (!Intrinsics.areEqual(original.schedule, decideOnPersist)) {
         if (this.hasReminder) {
            Reminder currentReminder = this.reminder;
            if (currentReminder == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            // XTimesADay reminders with more than one entry are sorted by time of day alone. Every
            // other frequency restarts from today, with dayInterval set to 0 and an empty day
            // mask.
            if (currentReminder.frequency == IntervalType.XTimesADay) {
               List<TriggerTime> triggerTimes = currentReminder.triggerTimes;
               if (triggerTimes.size() > 1) {
                  MedicationEditViewModel.ReminderTimeComparator<TriggerTime> comp = new MedicationEditViewModel.ReminderTimeComparator<>();
                  Intrinsics.checkNotNullParameter(triggerTimes, "$this$sortWith");
                  Intrinsics.checkNotNullParameter(comp, "comparator");
                  if (triggerTimes.size() > 1) {
                     Collections.sort(triggerTimes, comp);
                  }
               }
            } else {
               LocalDate today = LocalDate.now();
               Intrinsics.checkNotNullExpressionValue(today, "LocalDate.now()");
               currentReminder.startDate = today;
               Reminder reminderToReset = this.reminder;
               if (reminderToReset == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("reminder");
               }

               reminderToReset.dayInterval = 0;
               DaysOfWeek noDays = new DaysOfWeek(0);
               Intrinsics.checkNotNullParameter(noDays, "<set-?>");
               reminderToReset.triggerDays = noDays;
            }

            Medication medicationToSchedule = this.medication;
            if (medicationToSchedule == null) {
               Intrinsics.throwUninitializedPropertyAccessException("medication");
            }

            Reminder reminderToSchedule = this.reminder;
            if (reminderToSchedule == null) {
               Intrinsics.throwUninitializedPropertyAccessException("reminder");
            }

            Intrinsics.checkNotNullParameter(activity, "context");
            Intrinsics.checkNotNullParameter(reminderToSchedule, "reminder");
            // The holder lets ReminderDetailLambda see the scheduled time; it stays null when
            // anything in the try block throws.
            Ref.ObjectRef<LocalDateTime> nextTriggerTime = new Ref.ObjectRef<>();
            nextTriggerTime.element = null;
            LoggerSingleton logger = LoggerSingleton.INSTANCE;
            ErrorEvent errorEvent = ErrorEvent.generic_error;
            try {
               ProfileStore profileStore = medicationToSchedule.getApp().getProfileStore();
               boolean hadReminder;
               // Any alarm for the medication's current schedule is cancelled before rescheduling,
               // and its presence chooses between the edit_reminder and new_reminder events.
               if (medicationToSchedule.schedule != null) {
                  AlarmScheduler.INSTANCE.cancelAlarm(medicationToSchedule);
                  hadReminder = true;
               } else {
                  hadReminder = false;
               }

               MedicationsSQLiteDataStore store = medicationToSchedule.getApp().getMedicationsStore();
               if (reminderToSchedule.frequency == everyXHours) {
                  // Rebuild the trigger times from the first one
                  LocalDateTime startDateTime = reminderToSchedule.triggerTimes.get(0).dateTime;
                  reminderToSchedule.triggerTimes.clear();
                  // With interval 480 the count is 1440 / 480 + 1 = 4, so starting at 08:00:00 the
                  // entries are 08:00:00, 08:00:01, 08:00:02 and 08:00:03. Integer division
                  // applies, so an interval of 500 gives 2 + 1 = 3.
                  int count = 1440 / reminderToSchedule.interval + 1;
                  // Entries keep the start's time of day, so it sorts first when reloaded; slots come from it and the interval
                  for (int i = 0; i < count; i++) {
                     LocalDateTime triggerDateTime = startDateTime.plusSeconds(i);
                     Intrinsics.checkNotNullExpressionValue(triggerDateTime, "startDateTime.plusSeconds(i.toLong())");
                     String newUid = UUID.randomUUID().toString();
                     Intrinsics.checkNotNullExpressionValue(newUid, "UUID.randomUUID().toString()");
                     reminderToSchedule.triggerTimes.add(new TriggerTime(triggerDateTime, newUid));
                  }
               } else {
                  // Other frequencies keep their times but every entry gets a fresh UUID before
                  // being stored.
                  for (TriggerTime triggerTime : reminderToSchedule.triggerTimes) {
                     String newUid = UUID.randomUUID().toString();
                     Intrinsics.checkNotNullExpressionValue(newUid, "UUID.randomUUID().toString()");
                     Intrinsics.checkNotNullParameter(newUid, "<set-?>");
                     triggerTime.id = newUid;
                  }
               }

               // The reminder is stored first and then scheduled; scheduleAlarm's result is the
               // time the toast reports.
               store.updateReminder(medicationToSchedule, reminderToSchedule);
               nextTriggerTime.element = AlarmScheduler.INSTANCE.scheduleAlarm(profileStore.getActiveProfile().id, medicationToSchedule, reminderToSchedule);
               EventName reminderEvent = hadReminder ? EventName.edit_reminder : EventName.new_reminder;
               AnalyticsService.INSTANCE.logEventBlock(reminderEvent, new ReminderDetailLambda(medicationToSchedule, reminderToSchedule, nextTriggerTime));
               medicationToSchedule.clearNextDue();
            } catch (Exception e) {
               AppUtils.logError(logger, "safeExecute Error: ", e);
               AnalyticsService.INSTANCE.logError(errorEvent, e);
               MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
               builder.setTitle(R.string.error_title);
               builder.setMessage(R.string.error_generic_message);
               builder.setPositiveButton(R.string.error_button_text, DismissClickListener.INSTANCE);
               builder.show();
            }

            reminderTime = nextTriggerTime.element;
         } else {
            // The reminder changed and is switched off, so delete is called on the working
            // medication with true, and no alarm time is shown.
            Medication medicationToClear = this.medication;
            if (medicationToClear == null) {
               Intrinsics.throwUninitializedPropertyAccessException("medication");
            }

            medicationToClear.delete(activity, true);
            reminderTime = null;
         }
      } else {
         reminderTime = null;
      }

      Toast toast;
      // With no time the toast names only the title. A time on today's date is shown as a short
      // time; any other date adds the "EEE, d MMM" form, such as "Tue, 4 Mar", before the time.
      // Duration 0 is Toast.LENGTH_SHORT.
      if (reminderTime == null) {
         Medication savedMedication = this.medication;
         if (savedMedication == null) {
            Intrinsics.throwUninitializedPropertyAccessException("medication");
         }

         String message = activity.getString(R.string.toast_medication_saved, new Object[]{savedMedication.title});
         Intrinsics.checkNotNullExpressionValue(message, "activity.getString(\n    \u2026n.title\n                )");
         toast = Toast.makeText(activity, message, 0);
      } else {
         String message;
         if (Intrinsics.areEqual(reminderTime.toLocalDate(), LocalDate.now())) {
            Medication savedMedication = this.medication;
            if (savedMedication == null) {
               Intrinsics.throwUninitializedPropertyAccessException("medication");
            }

            message = activity.getString(R.string.toast_medication_saved_with_reminder_today, new Object[]{savedMedication.title, WeekDays.instance.formatDateTimeShort(reminderTime)});
         } else {
            Medication savedMedication = this.medication;
            if (savedMedication == null) {
               Intrinsics.throwUninitializedPropertyAccessException("medication");
            }

            message = activity.getString(R.string.toast_medication_saved_with_reminder, new Object[]{savedMedication.title, DateTimeFormatter.ofPattern("EEE, d MMM").format(reminderTime), WeekDays.instance.formatDateTimeShort(reminderTime)});
         }

         Intrinsics.checkNotNullExpressionValue(message, "activity.getString(\n    \u2026me)\n                    )");
         toast = Toast.makeText(activity, message, 0);
      }

      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }

   /**
    * Orders TriggerTime objects by time of day only, ignoring the date, so 23:00 yesterday sorts
    * after 08:00 today. Elements of any other type fail on the cast.
    */
   public static final class ReminderTimeComparator<T> implements Comparator<T> {
      @Override
      public final int compare(T lhs, T rhs) {
         return AppUtils.compareValues(((TriggerTime)lhs).getLocalTime(), ((TriggerTime)rhs).getLocalTime());
      }
   }

   /**
    * loadMedication chooses among all three values; setDaysOfWeek switches only between EveryDay
    * and SpecificDaysOfWeek.
    */
   public static enum Frequency {
      EveryDay,
      SpecificDaysOfWeek,
      EveryXDays;
   }
}
