/*
 * Turns one dated entry into a feelings CSV record for export. Notes contribute a localized mood
 * label and their text, and entries that carry a medication name contribute it. Every part that is
 * missing or does not apply becomes an empty string, so no cell is null.
 */
package app.history;

import android.content.Context;

import app.errors.CsvExporter;
import app.medication.data.MoodIcons;
import app.reminder.HasDateTime;
import app.reminder.MedicationShort;
import app.reminder.Note;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class EntryRowMapper extends Lambda<CsvExporter.CsvRecord> implements Function1<HasDateTime, CsvExporter.CsvRecord> {
    public final Context context;

    public EntryRowMapper(Context context) {
        super(1);
        this.context = context;
    }

    @Override
    public CsvExporter.CsvRecord invoke(HasDateTime entry) {
        String empty = "";
        String mood;
        String note;
        if (entry instanceof Note) {
            Map<Integer, Integer> iconsByMood = MoodIcons.iconByMood;
            Note user_note = (Note) entry;
            Integer moodIconId = iconsByMood.get(user_note.mood);
            Integer moodResId;
            // The mood maps to an icon, and the icon maps to a label string resource. A gap at
            // either step leaves the mood cell empty rather than failing.
            if (moodIconId != null && (moodResId = MoodIcons.labelByIcon.get(moodIconId)) != null) {
                mood = this.context.getString(moodResId.intValue());
            } else {
                mood = "";
            }

            note = user_note.text;
            // A note without text exports an empty cell rather than null.
            if (note == null) {
                note = "";
            }
        } else {
            mood = "";
            note = "";
        }

        // Entries that are not MedicationShort, including plain notes, get an empty medication
        // name.
        String medicationName = entry instanceof MedicationShort ? ((MedicationShort) entry).medicationName : empty;
        return new CsvExporter.FeelingCsvRecord(medicationName, entry.getDateTime(), mood, note);
    }
}
