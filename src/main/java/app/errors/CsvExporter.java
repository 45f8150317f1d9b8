/*
 * Writes a list of items as a CSV file in the app cache and offers it to other apps through the
 * system share sheet. exportCsv maps each item to a CsvRecord with the caller's transform and
 * writes a title line followed by one line per record. It then turns the file into a FileProvider
 * content URI and starts a chooser for a SEND intent. CsvRecord produces the medication name and
 * date columns, and FeelingCsvRecord appends feeling and notes columns after them. Failures are
 * reported through AnalyticsService and shown to the user as a toast or an error dialog instead of
 * being thrown.
 */
package app.errors;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ratedialog.DismissClickListener;
import app.ratedialog.LoggerSingleton;

import com.solnevio.TakeYourPills.App;
import com.solnevio.TakeYourPills.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.ktx.ParametersBuilder;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public final class CsvExporter {
    public static final CsvExporter instance = new CsvExporter();

    public static class CsvRecord {
        /**
         * The formatters and label are built once, when the class is first used, and every record
         * shares them. App.getInstance() must already return the application at that point, and a
         * later change of locale or language does not reach them.
         */
        public static final DateTimeFormatter dayMonthFormat;
        public static final String atLabel;
        public static final DateTimeFormatter timeFormat;
        public final String medicationName;
        public final LocalDateTime dateTime;

        static {
            // Gives the day and abbreviated month, in English for example 5 Mar.
            DateTimeFormatter pattern = DateTimeFormatter.ofPattern("d MMM");
            Intrinsics.checkNotNullExpressionValue(pattern, "DateTimeFormatter.ofPattern(\"d MMM\")");
            dayMonthFormat = pattern;
            DateTimeFormatter localized = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
            Intrinsics.checkNotNullExpressionValue(localized, "DateTimeFormatter.ofLoca\u2026edTime(FormatStyle.SHORT)");
            timeFormat = localized;
            String string = App.getInstance().getResources().getString(R.string.dateTime_at);
            Intrinsics.checkNotNullExpressionValue(string, "App.getInstance().resour…ing(R.string.dateTime_at)");
            atLabel = string;
        }

        public CsvRecord(String medicationName, LocalDateTime dateTime) {
            Intrinsics.checkNotNullParameter(medicationName, "medicationName");
            Intrinsics.checkNotNullParameter(dateTime, "dateTime");
            this.medicationName = medicationName;
            this.dateTime = dateTime;
        }

        public String toCsvLine() {
            // The date column joins the day-month text, the dateTime_at string and the short
            // localized time with single spaces, and it is never quoted.
            String dateString = dayMonthFormat.format(this.dateTime) + ' ' + atLabel + ' ' + timeFormat.format(this.dateTime);
            String name = this.medicationName;
            // Quote values that contain separators, quotes or line breaks
            String csvName = StringsKt.contains(name, ',', false) || StringsKt.contains(name, '"', false)
                    || StringsKt.contains(name, '\'', false) || StringsKt.contains(name, '\n', false) || StringsKt.contains(name, '\r', false)
                    ? "\"" + StringsKt.replace(name, "\"", "\"\"", false) + "\"" : name;
            // Example: the name Vit "D", 10mg contains a comma and quotes, so it is written as
            // "Vit ""D"", 10mg" with the inner quotes doubled, while Aspirin is written as is. An
            // apostrophe alone also causes quoting.
            return csvName + ',' + dateString;
        }
    }

    /**
     * Adds two columns after the name and date: the feeling, written as given with no quoting, and
     * the notes, quoted by the same rule as the name.
     */
    public static final class FeelingCsvRecord extends CsvRecord {
        public final String feeling;
        public final String notes;

        public FeelingCsvRecord(String medicationName, LocalDateTime dateTime, String iAmFeeling, String notes) {
            super(medicationName, dateTime);
            Intrinsics.checkNotNullParameter(medicationName, "medicationName");
            Intrinsics.checkNotNullParameter(dateTime, "dateTime");
            Intrinsics.checkNotNullParameter(iAmFeeling, "iAmFeeling");
            Intrinsics.checkNotNullParameter(notes, "notes");
            this.feeling = iAmFeeling;
            this.notes = notes;
        }

        @Override
        public String toCsvLine() {
            String line = super.toCsvLine();
            String notes = this.notes;
            // Quote values that contain separators, quotes or line breaks
            String csvNotes = StringsKt.contains(notes, ',', false) || StringsKt.contains(notes, '"', false)
                    || StringsKt.contains(notes, '\'', false) || StringsKt.contains(notes, '\n', false) || StringsKt.contains(notes, '\r', false)
                    ? "\"" + StringsKt.replace(notes, "\"", "\"\"", false) + "\"" : notes;
            // For example, the notes tired, late are written as "tired, late", so the comma does
            // not open a fifth column.
            return line + ',' + this.feeling + ',' + csvNotes;
        }
    }

    /**
     * transform must return a record for every item, and an empty list yields a file holding only
     * the title line. Any exception while writing the file or building the URI lands in the outer
     * catch, which logs it, reports export_error and shows the generic error dialog.
     */
    public final <T> void exportCsv(Context context, String fileName, List<? extends T> items, int titleRes, Function1<? super T, ? extends CsvRecord> transform) {
        Context context2 = context;
        Intrinsics.checkNotNullParameter(context2, "context");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(transform, "transform");
        try {
            File cacheDirectory = context.getCacheDir();
            // getUriForFile throws if the provider's configured paths do not cover this export
            // folder in the cache directory, and the outer catch then handles it.
            File folder = new File(cacheDirectory, "export");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder, fileName);
            // createNewFile leaves an existing file alone and FileOutputStream then truncates it,
            // so exporting under the same name replaces the earlier content.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, Charsets.UTF_8);
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(streamWriter, 8192));
            try {
                printWriter.println(context2.getString(titleRes));
                for (T t : items) {
                    printWriter.println(transform.invoke(t).toCsvLine());
                }
                printWriter.close();
            } catch (Throwable th) {
                AppUtils.closeFinally(printWriter, th);
                throw th;
            }
            AppUtils.closeFinally(printWriter, null);
            Uri uri = FileProvider.getUriForFile(context2, "com.solnevio.fileprovider", file);
            Intrinsics.checkNotNullExpressionValue(uri, "FileProvider.getUriForFi…apps.fileprovider\", file)");
            // Only a chooser that starts without throwing counts as a success, and the export
            // analytics event is logged just in that case, carrying the file name as item_name.
            boolean shareSuccess = false;
            try {
                Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.putExtra("android.intent.extra.SUBJECT", fileName);
                sendIntent.putExtra("android.intent.extra.STREAM", uri);
                sendIntent.setType("text/csv");
                context2.startActivity(Intent.createChooser(sendIntent, context2.getString(R.string.export_share_file)));
                shareSuccess = true;
            } catch (Exception ex) {
                Toast toast = Toast.makeText(context2, R.string.rateDialog_no_email_client, 0);
                toast.show();
                AnalyticsService.INSTANCE.logError(ErrorEvent.export_error, ex);
            }
            if (shareSuccess) {
                AnalyticsService.INSTANCE.logEventBlock(EventName.export, new Function1<ParametersBuilder, Unit>() {
                    @Override
                    public Unit invoke(ParametersBuilder builder) {
                        ParametersBuilder $receiver = builder;
                        Intrinsics.checkNotNullParameter($receiver, "$receiver");
                        $receiver.param(ParamName.item_name.toString(), fileName);
                        return Unit.INSTANCE;
                    }
                });
            }
        } catch (Exception ex2) {
            AppUtils.logError(LoggerSingleton.instance, "safeExecute Error: ", ex2);
            AnalyticsService analyticsService = AnalyticsService.INSTANCE;
            ErrorEvent errorEvent2 = ErrorEvent.export_error;
            Exception exc = ex2;
            analyticsService.logError(errorEvent2, exc);
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
            dialogBuilder.setTitle(R.string.error_title);
            dialogBuilder.setMessage(R.string.error_generic_message);
            dialogBuilder.setNegativeButton(R.string.error_button_text, DismissClickListener.INSTANCE);
            dialogBuilder.show();
        }
    }
}
