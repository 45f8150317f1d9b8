/*
 * Shows one week of medication-taking history as a bar chart, with one coloured bar series per
 * medication and each bar counting that medication's history entries on one day. getHistoryEntries
 * loads the week's medications once and keeps them in cachedEntries, and both updateChart and the
 * CSV export read from that cache. WeekNavigationListener moves viewModel.lastDay by seven days,
 * clears the cache, and then redraws the header and the chart. When there are two or more
 * medications, updateChart positions the bars itself so that each day becomes one group one x-unit
 * wide.
 */
package app.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.button.MaterialButton
import app.medication.data.WeekRangeViewModel
import app.reminder.Medication
import app.util.MedicationsInRangeQuery
import app.errors.CsvExporter
import app.ratedialog.WeekDays
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.TextStyle
import java.util.Comparator

class HistoryChartFragment : BaseFragment() {

    companion object {
        /**
         * Fifty opaque colours. A medication's colour is picked by its localId modulo the array
         * size, so it keeps the same colour from week to week. For example, localId 53 gives 53 %
         * 50 = 3, which is the fourth colour.
         */
        private val barColors = intArrayOf(
            Color.parseColor("#FF1744"),
            Color.parseColor("#651FFF"),
            Color.parseColor("#00B0FF"),
            Color.parseColor("#00E676"),
            Color.parseColor("#FFEA00"),
            Color.parseColor("#FF3D00"),
            Color.parseColor("#F50057"),
            Color.parseColor("#3D5AFE"),
            Color.parseColor("#00E5FF"),
            Color.parseColor("#76FF03"),
            Color.parseColor("#FFC400"),
            Color.parseColor("#D500F9"),
            Color.parseColor("#2979FF"),
            Color.parseColor("#1DE9B6"),
            Color.parseColor("#C6FF00"),
            Color.parseColor("#FF9100"),
            Color.parseColor("#FF5252"),
            Color.parseColor("#7C4DFF"),
            Color.parseColor("#40C4FF"),
            Color.parseColor("#69F0AE"),
            Color.parseColor("#FFFF00"),
            Color.parseColor("#FF6E40"),
            Color.parseColor("#FF4081"),
            Color.parseColor("#536DFE"),
            Color.parseColor("#18FFFF"),
            Color.parseColor("#B2FF59"),
            Color.parseColor("#FFD740"),
            Color.parseColor("#E040FB"),
            Color.parseColor("#448AFF"),
            Color.parseColor("#64FFDA"),
            Color.parseColor("#EEFF41"),
            Color.parseColor("#FFAB40"),
            Color.parseColor("#F44336"),
            Color.parseColor("#673AB7"),
            Color.parseColor("#03A9F4"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#00BCD4"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#FFC107"),
            Color.parseColor("#795548"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#009688"),
            Color.parseColor("#CDDC39"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#607D8B")
        )
    }

    override fun getTitle(): String =
        resources.getString(R.string.page_title_history)

    override fun isBackEnabled(): Boolean =
        true

    override fun isFabVisible(): Boolean =
        false

    override fun getScreenTag(): String =
        "HistoryChartFragment"

    /**
     * Created lazily on first access and scoped to this fragment. Its weekStart and lastDay set
     * the range that every query, chart loop and header uses.
     */
    private val viewModel: WeekRangeViewModel by lazy {
        ViewModelProvider(this).get(WeekRangeViewModel::class.java)
    }

    /**
     * Null means the week must be queried again. getHistoryEntries fills this field and
     * WeekNavigationListener clears it.
     */
    private var cachedEntries: List<Medication>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not called and the export action never
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.history, menu)
    }

    /**
     * Returns true only for the export item, so any other item is left to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_export) {

            val context: Context = requireContext()

            val historyEntries = getHistoryEntries()

            // Produces one row per history entry. A medication with three entries gives three rows
            // with the same title. The rows come from the cached entries, so only the week on
            // screen is exported.
            val historyItems = historyEntries.flatMap { medication ->
                medication.history.map { ExportRow(medication.title, it.dateTime) }
            }

            val fileName = "TakeYourPills Report 7 days.csv"
            // Orders the rows with DateDescendingComparator before they are passed to the
            // exporter.
            val rows: List<ExportRow> = historyItems.sortedWith(DateDescendingComparator())
            val header: Int = R.string.export_file_header
            val itemMapper = MedicationItemMapper.INSTANCE

            CsvExporter.instance.exportCsv(context, fileName, rows, header, itemMapper)

            return true
        }

        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateChart()
        updateDateHeader()

        requireView().findViewById<MaterialButton>(R.id.fragment_history_prev_week).setOnClickListener(WeekNavigationListener(WeekNavigationListener.PREVIOUS, this))
        requireView().findViewById<MaterialButton>(R.id.fragment_history_next_week).setOnClickListener(WeekNavigationListener(WeekNavigationListener.NEXT, this))
    }

    /**
     * Rebuilds the whole chart from the cached week: one BarDataSet per medication, in title
     * order. It switches to the no-data views when the week is empty. Before drawing, it spaces
     * the bars into day groups when more than one set is present.
     */
    private fun updateChart() {
        val medications = getHistoryEntries().sortedWith(MedicationNameComparator())

        val itemsEntries: MutableList<BarDataSet> = ArrayList()

        for (medication in medications) {
            // A negative remainder would be an invalid index, so this depends on localId not being
            // negative.
            val color: Int = barColors[medication.localId.toInt() % barColors.size]

            val start = viewModel.weekStart
            val map = mutableMapOf<LocalDate, Int>()

            // mutableMapOf keeps insertion order, so the map holds the days in ascending order
            // from weekStart. The placement loop below depends on that order.
            var d = start

            // One zero-initialised slot per day of the shown week
            while (d < viewModel.lastDay.plusDays(1)) {
                if (map[d] == null) {
                    map[d] = 0
                }
                d = d.plusDays(1)
            }

            // Each entry adds one to its day's slot. The !! requires every history date to lie
            // within the shown week, because a date outside it has no slot and the call throws.
            medication.history.forEach {
                val date = it.dateTime.toLocalDate()
                map[date] = map[date]!! + 1
            }

            val item = mutableListOf<BarEntry>()

            for ((key, value) in map) {
                // The x value is the day's offset from weekStart. For example, if weekStart is a
                // Monday and key is the Wednesday after it, x is 2f.
                val x = Duration.between(start.atStartOfDay(), key.atStartOfDay()).toDays().toFloat()

                // Days come in ascending order starting at offset 0, so the index x.toInt() always
                // equals the current list size and each add appends. The medication title is
                // stored as the entry's data so the marker can show it.
                item.add(x.toInt(), BarEntry(x, value.toFloat(), medication.title))
            }

            val dataSet = BarDataSet(item, medication.title)

            // Forces full opacity on the chosen colour.
            val rgbColor: Int = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color))

            // Replaces the set's colour list with this single colour, so every bar in the set uses
            // it.
            if (dataSet.colors == null) {
                dataSet.colors = mutableListOf()
            }

            dataSet.colors.clear()
            dataSet.colors.add(rgbColor)

            itemsEntries.add(dataSet)
        }

        // Holds the highest daily count over all sets and becomes the top of both Y axes. For
        // example, counts of 2, 3 and 1 give 3.
        var maxYValue = 0f

        // An empty week hides the chart and shows the no-data text and image. It returns before
        // any chart setup.
        if (itemsEntries.isEmpty()) {
            requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.fragment_history_no_data_text).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_history_no_data_image).visibility = View.VISIBLE
            return
        } else {
            requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragment_history_no_data_text).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.fragment_history_no_data_image).visibility = View.GONE

            for (dataSet in itemsEntries) {
                for (entry in dataSet.values) {
                    val value: Float = entry.y
                    if (maxYValue < value) {
                        maxYValue = value
                    }
                }
            }
        }

        val chart: BarChart = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view)

        // Clears the previous week's data and resets any zoom before the new data is set.
        chart.clear()
        chart.fitScreen()
        // Adds a 16-unit bottom offset below the chart.
        chart.setExtraOffsets(0f, 0f, 0f, 16f)
        // Only horizontal zoom is allowed, so the Y range stays at 0 to maxYValue.
        chart.isScaleYEnabled = false
        val barData: BarData
        if (itemsEntries.isNotEmpty()) {
            barData = BarData(itemsEntries as List<IBarDataSet>)
        } else {
            val noDataLabel: String = chart.resources.getString(R.string.history_page_no_records)
            val ds = BarDataSet(listOf(BarEntry(0f, 0f)), noDataLabel)
            barData = BarData(ds)
        }
        chart.setData(barData)

        for (ds in chart.data.dataSets) {
            ds.setDrawValues(false)
        }

        chart.run {
            setDrawGridBackground(false)
            setDrawBorders(false)
            // Bars grow upward over 2000 ms with ease-in-out easing each time the chart is
            // rebuilt.
            val speedInMilliseconds = 2000
            val easing: Easing.EasingFunction = Easing.EaseInOutQuad
            animateY(speedInMilliseconds, easing)

            description.isEnabled = false
        }

        // Starts at 0 and uses a granularity of 1 so that labels are whole counts. In a week with
        // no entries the maximum is 0, the same as the minimum.
        chart.axisLeft.apply {
            axisMinimum = 0f
            axisMaximum = maxYValue
            granularity = 1.0f
        }

        chart.axisRight.apply {
            axisMinimum = 0f
            axisMaximum = maxYValue
            granularity = 1.0f
        }

        val xAxis: XAxis = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).xAxis
        xAxis.textSize = 14f
        xAxis.setDrawGridLines(true)
        // When more than one set is shown, labels are centred under each day group. A single set
        // keeps its bars at whole x values, right on the labels.
        xAxis.setCenterAxisLabels(itemsEntries.isNotEmpty() && itemsEntries.size > 1)
        xAxis.setDrawAxisLine(true)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        val days: Array<String>

        days = if (itemsEntries.isNotEmpty()) {
            val locale = App.instance.locale

            val temp = mutableListOf<String>()
            var date = viewModel.weekStart

            // Builds seven short day names in the app's locale, starting at weekStart. Index i is
            // the label for day offset i.
            for (i in 0..6) {
                val displayName = date.dayOfWeek.getDisplayName(TextStyle.SHORT, locale)
                temp.add(displayName)

                date = date.plusDays(1)
            }

            temp.toTypedArray()
        } else {
            arrayOf("")
        }

        // The formatter maps x to a day name, so the labels match the offsets used in the bar
        // entries.
        xAxis.valueFormatter = DayAxisFormatter(days)

        xAxis.granularity = 1f
        xAxis.isGranularityEnabled = true

        val legend = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).legend
        legend.xOffset = if (itemsEntries.isNotEmpty()) 16f else 0f
        legend.yOffset = 8f
        legend.textSize = 16f
        legend.form = Legend.LegendForm.CIRCLE
        legend.setWordWrapEnabled(true)

        // Day grouping: 0.24 of each unit is gap and the rest is shared equally among the sets.
        // The x axis runs from 0 to 7.
        if (itemsEntries.isNotEmpty() && itemsEntries.size > 1) {
            val groupCount = 7
            val startYear = 0
            val groupSpaceValue = 0.24f
            val barSpace = 0.0f
            // For example, three sets give a width of (1 - 0.24) / 3 ≈ 0.2533 per bar.
            val barWidth = (1 - groupSpaceValue) / itemsEntries.size - barSpace

            if (barWidth >= 0) {
                (requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).data as BarData).barWidth = barWidth
            }

            requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).xAxis.axisMinimum = 0f
            val axis = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).xAxis
            val xAxisHorizontal = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).barData
            // Each group is (barWidth + barSpace) × sets + 0.24 wide, which is exactly 1 here.
            // Seven groups therefore give a maximum of 7.
            axis.axisMaximum = ((xAxisHorizontal.barWidth + barSpace) * xAxisHorizontal.dataSets.size.toFloat() + groupSpaceValue) * groupCount + startYear

            requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).xAxis.setDrawLabels(true)

            val chartSecond = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view)

            // Throws unless data has been set and it holds at least two sets.
            if (chartSecond.barData == null) {
                throw RuntimeException("You need to set data for the chart before grouping bars.")
            }

            val data = chartSecond.barData

            if (data.dataSets.size <= 1) {
                throw RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.")
            }

            // Finds the set with the most entries, whose count sets how many groups are laid out.
            // Every set built above has one entry per day of the week.
            var maxEntry: IBarDataSet? = null

            if (data.dataSets != null && data.dataSets.isNotEmpty()) {
                maxEntry = data.dataSets[0]

                for (set in data.dataSets) {
                    if (set.entryCount > maxEntry!!.entryCount) {
                        maxEntry = set
                    }
                }
            }

            val max: Int = maxEntry!!.entryCount
            val barWidthHalf = data.barWidth / 2.0f
            val groupWidth = (data.barWidth + barSpace) * data.dataSets.size.toFloat() + groupSpaceValue

            // A running x cursor. Bar k of day i gets i + 0.12 + (k + 0.5) × barWidth. With three
            // sets, day 0's bars land at about 0.2467, 0.5 and 0.7533, and the cursor ends at 1.0.
            var left = 0.0f

            // Place the bars of every day side by side, one group per day
            for (i in 0 until max) {
                val groupStart = left

                left += groupSpaceValue / 2.0f

                for (set in data.dataSets) {
                    left += barSpace / 2.0f
                    left += barWidthHalf

                    if (i < set.entryCount) {
                        val entryForIndex = set.getEntryForIndex(i)
                        entryForIndex?.x = left
                    }

                    left += barWidthHalf
                    left += barSpace / 2.0f
                }

                left += groupSpaceValue / 2.0f

                // Whatever drift remains is added back, so the next group starts exactly one
                // groupWidth after this one.
                val difference = groupWidth - (left - groupStart)

                if (difference > 0f || difference < 0f) {
                    left += difference
                }
            }

            // The entries' x values were changed in place, so the data and the chart must
            // recompute their bounds before drawing.
            data.notifyDataChanged()
            chartSecond.notifyDataSetChanged()
        }

        requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).setDrawMarkers(true)

        // The marker gets its chart so it can position itself against the chart's bounds.
        requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).marker = CustomMarkerView(requireContext(), R.layout.custom_marker).also {
            it.chartView = requireView().findViewById<BarChart>(R.id.fragment_history_chart_view)
        }

        requireView().findViewById<BarChart>(R.id.fragment_history_chart_view).invalidate()
    }

    /**
     * Shows the week range and enables the next-week button only when
     * WeekDays.instance.isDateBeforeToday is true for lastDay.
     */
    private fun updateDateHeader() {
        requireView().findViewById<TextView>(R.id.fragment_history_day).text = "${WeekDays.instance.formatDateShort(viewModel.weekStart)} - ${WeekDays.instance.formatDateShort(viewModel.lastDay)}"

        requireView().findViewById<MaterialButton>(R.id.fragment_history_next_week).let { button ->
            button.isEnabled = WeekDays.instance.isDateBeforeToday(viewModel.lastDay)
        }
    }

    /**
     * Runs MedicationsInRangeQuery only when the cache is empty. The query fills a LinkedHashMap
     * keyed by Long, and its values are cached in that map's order.
     */
    private fun getHistoryEntries(): List<Medication> {
        if (this.cachedEntries == null) {
            val store = App.instance.medicationsStore

            val result = LinkedHashMap<Long, Medication>()

            // The day after lastDay is passed as the end bound, matching the chart loop, which
            // also stops before lastDay plus one day.
            store.databaseHelper.use(MedicationsInRangeQuery(store, viewModel.weekStart, viewModel.lastDay.plusDays(1), result))

            this.cachedEntries = result.values.toList()
        }

        return this.cachedEntries!!
    }

    /**
     * Any direction other than PREVIOUS moves forward.
     */
    class WeekNavigationListener(private val direction: Int, private val fragment: HistoryChartFragment) : View.OnClickListener {
        companion object {
            const val PREVIOUS = 0
            const val NEXT = 1
        }

        override fun onClick(v: View) {
            // Moves lastDay by a whole week. For example, a week ending on the 14th changes to one
            // ending on the 7th or the 21st.
            val newLastDay: LocalDate = if (direction == PREVIOUS) fragment.viewModel.lastDay.minusDays(7) else fragment.viewModel.lastDay.plusDays(7)

            fragment.viewModel.lastDay = newLastDay
            // Must be cleared before updateChart runs, or the chart would redraw the old week from
            // the cache.
            fragment.cachedEntries = null

            fragment.updateDateHeader()
            fragment.updateChart()
        }
    }

    class ExportRow(val medicationName: String, val dateTime: LocalDateTime)

    /**
     * Turns an x value into its day label by cutting off the fraction. Centred group labels at
     * 0.5, 1.5 and so on therefore map to indexes 0, 1 and so on. Any index outside the array
     * gives an empty label.
     */
    class DayAxisFormatter(private val days: Array<String>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()

            if (index >= 0 && index < days.size) {
                return days[index]
            }

            return ""
        }
    }

    /**
     * refreshContent sets the showValues flag and draw reads it, so a highlighted bar with a value
     * of zero draws nothing.
     */
    class CustomMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
        private var showValues = true

        override fun refreshContent(e: Entry, highlight: Highlight) {
            val textView = findViewById<TextView>(R.id.tvContent)

            // For a bar with a count above zero, the text is the medication title that updateChart
            // stored as the entry's data.
            if (e.y > 0) {
                showValues = true
                textView.text = e.data?.toString()
            } else {
                showValues = false
                textView.text = ""
            }
            super.refreshContent(e, highlight)
        }

        override fun draw(canvas: Canvas) {
            if (showValues) {
                super.draw(canvas)
            }
        }
    }

    /**
     * Sorts medications by title with compareValues. This order sets the bar order inside each day
     * group and the order of the legend.
     */
    class MedicationNameComparator : Comparator<Medication> {
        override fun compare(m1: Medication, m2: Medication): Int {
            return compareValues(m1.title, m2.title)
        }
    }
}
