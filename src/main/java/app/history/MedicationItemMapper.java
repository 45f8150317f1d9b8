/*
 * Maps one chart export row to a CSV record holding its medication name and date-time. One shared
 * stateless INSTANCE serves every export.
 */
package app.history;

import app.errors.CsvExporter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MedicationItemMapper extends Lambda<CsvExporter.CsvRecord> implements Function1<HistoryChartFragment.ExportRow, CsvExporter.CsvRecord> {
    public static final MedicationItemMapper INSTANCE = new MedicationItemMapper();

    public MedicationItemMapper() {
        super(1);
    }

    @Override
    public CsvExporter.CsvRecord invoke(HistoryChartFragment.ExportRow entry) {
        return new CsvExporter.CsvRecord(entry.getMedicationName(), entry.getDateTime());
    }
}
