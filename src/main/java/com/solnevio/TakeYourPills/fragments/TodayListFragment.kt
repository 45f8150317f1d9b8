/*
 * Shows one date's medications and notes as rows in a RecyclerView, for a date passed in through
 * the fragment arguments. reloadData is the central path: it gets medications from MainActivity,
 * keeps those that have history or a scheduled occurrence on the date, and sorts them by a cached
 * summary string from buildSummary. It then appends the date's notes as Medication rows with
 * negated ids and hands the list to the adapter. Reloads run on resume, on swipe-to-refresh, on
 * timeout and on history change events, which are received only between onResume and onPause.
 * openLogPrevious raises a flag that the next history event consumes to scroll to the changed
 * medication.
 */
package com.solnevio.TakeYourPills.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.history.LogPreviousDialog
import app.history.PageSelectedHandler
import app.history.ReminderBaseFragment
import app.history.ScrollToMedicationRunnable
import app.history.TodayListAdapter as TodayRecyclerViewAdapter
import app.ratedialog.BusListener
import app.ratedialog.DoseScheduler
import app.ratedialog.EventBus
import app.ratedialog.WeekDays
import app.reminder.HasDateTime
import app.reminder.Medication
import app.reminder.Note
import app.medication.data.MedicationHistoryChange
import app.medication.data.MedicationTakenAction
import app.medication.data.MoodIcons
import app.util.SchemaUpgrade
import app.errors.AnalyticsService
import app.errors.ErrorEvent

import app.util.AppUtils

import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R

import org.jetbrains.anko.AnkoLogger
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

class TodayListFragment : ReminderBaseFragment(), BusListener<Any>, AnkoLogger {

    /**
     * Set once in onCreate from the epoch day argument; buildSummary, reloadData and
     * openLogPrevious all read it.
     */
    lateinit var selectedDate: LocalDate
    /**
     * Set by openLogPrevious and cleared by accept after it scrolls to the changed medication.
     */
    private var scrollToTopPending: Boolean = false
    /**
     * Fixed at 1, so onViewCreated uses a LinearLayoutManager, which the swipe refresh handler's
     * cast relies on.
     */
    private val columnCount = 1
    /**
     * Keyed by medication uid and kept for the fragment's lifetime, so a reload with autoDownload
     * reuses summaries computed by earlier reloads.
     */
    private val summaryCache = mutableMapOf<String, String>()

    companion object {
        private const val ARG_DATE = "ARG_DATE"

        // The date travels as an epoch day number, so 1970-01-02 is stored as 1.
        fun newInstance(date: LocalDate): TodayListFragment {
            val fragment = TodayListFragment()
            val arguments = Bundle()
            arguments.putLong(ARG_DATE, date.toEpochDay())
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Reloads with autoDownload = true, which keeps cached summaries instead of recomputing them.
     */
    override fun onTimeout() {

        AppUtils.loadBanner(this)
        reloadData(autoDownload = true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments, while a bundle lacking the key yields 0,
        // which is 1970-01-01.
        val epochDay = arguments?.getLong(ARG_DATE)!!
        selectedDate = LocalDate.ofEpochDay(epochDay)
    }

    /**
     * Looks the list up on every access, so requireView throws before onCreateView or after the
     * view is destroyed.
     */
    val todayAdapter: TodayRecyclerViewAdapter
        get() {
            val todayList = requireView().findViewById<RecyclerView>(R.id.today_list)
            return todayList.adapter as TodayRecyclerViewAdapter
        }

    /**
     * The result serves only as a sort key compared as text. "A:" plus the first unlogged trigger
     * time on the date sorts before every "B:" next-dose value, and times order as text, e.g.
     * "A:08:00" < "A:20:30" < "B:…".
     */
    fun buildSummary(medication: Medication): String {
        val date = selectedDate
        var time: LocalTime? = null

        val schedule = medication.schedule
        if (schedule != null) {
            val tomorrow = schedule.triggersOn(date)
            // Picks the first trigger time on the date that has no history entry on that date
            // with the same trigger id.
            time = tomorrow.firstOrNull {

                medication.history
                    .none { e -> WeekDays.instance.isOnDate(e.dateTime, date) && e.triggerTimeGuid == it.id }
            }?.localTime
        }

        return if (time != null) {
            "A:$time"
        } else {
            // Reached when there is no schedule or every trigger on the date already has a
            // matching history entry.
            val nextDose = DoseScheduler.planNextDose(DoseScheduler.INSTANCE, medication.history, null, 2)
            "B:${nextDose.nextDateTime}"
        }
    }

    fun openLogPrevious(medication: Medication, scrollToTopPending: Boolean) {
        this.scrollToTopPending = scrollToTopPending
        val eventArgs = MedicationTakenAction(medication, null, null, true, 0)

        // Uses the page's date with the current clock time.
        val localDateTime = LocalDateTime.of(selectedDate, LocalTime.now())

        val recordDrugTakenDialog = LogPreviousDialog()
        recordDrugTakenDialog.eventArgs = eventArgs
        recordDrugTakenDialog.dateTime = localDateTime
        recordDrugTakenDialog.showDaySelection = false
        recordDrugTakenDialog.setOnDateTimeSetListener(this)
        recordDrugTakenDialog.show(childFragmentManager, "FRAGMENT_LOG_PREVIOUS_TAG")
    }

    /**
     * The id is negated to match note rows, so id 5 looks for the row with id -5. Posting the
     * scroll to the main looper defers it until the current work, including the adapter update,
     * has finished.
     */
    fun refreshItemById(id: Long, scrollTo: Boolean) {
        reloadData(autoDownload = false)
        if (scrollTo) {
            val adapter = todayAdapter
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.today_list)
            Handler(Looper.getMainLooper()).post(ScrollToMedicationRunnable(adapter, (-1L) * id, recyclerView))
        }
    }

    fun reloadData(autoDownload: Boolean = false) {

        // Returns silently when detached or hosted by another activity, so the list is left
        // unchanged.
        if (activity !is MainActivity) {
            return
        }

        val mainActivity = activity as MainActivity

        val medications = mainActivity.loadMedications(false)
        val items = medications.filter {
            // A null schedule counts as no occurrence through the == true comparison.
            it.history.any { s -> s.dateTime.toLocalDate() == selectedDate } || it.schedule?.occursOn(selectedDate) == true
        }.let { filteredMedications ->
            if (autoDownload) {
                filteredMedications
            } else {
                // Without autoDownload every kept medication gets a fresh summary. With
                // autoDownload only missing ones are filled in by the comparator below, so older
                // entries can be stale.
                filteredMedications.map {
                    summaryCache[it.uid] = buildSummary(it)
                    it
                }
            }
        }.sortedWith(Comparator { o1, o2 ->
            if (summaryCache[o1.uid] == null) {
                summaryCache[o1.uid] = buildSummary(o1)
            }
            val firstSummary = summaryCache[o1.uid]
            if (summaryCache[o2.uid] == null) {
                summaryCache[o2.uid] = buildSummary(o2)
            }
            // The summaries are non-null after the lazy fill, so the comparison is plain string
            // order.
            compareValues(firstSummary, summaryCache[o2.uid])
        }).toMutableList()

        val notes: List<HasDateTime> = try {
            // Covers one day starting at this page's date.
            App.instance.notesStore.loadEntries(selectedDate, selectedDate.plusDays(1), false)
        } catch (ex: Exception) {
            // On a load failure the schema upgrade is run on the notes database and the error is
            // logged. This load then shows no notes.
            val notesStore = App.instance.notesStore
            notesStore.databaseHelper.use(SchemaUpgrade(notesStore))
            AnalyticsService.logError(ErrorEvent.load_notes_error, ex)
            emptyList()
        }

        // Notes are appended after the sorted medications, in store order. Entries that are not
        // Note produce no row.
        for (note in notes) {
            val currentActivity = activity as MainActivity
            val medication = if (note is Note) {
                val icon = MoodIcons.iconByMood[note.mood]
                val iconLabel = icon?.let { MoodIcons.labelByIcon[it] }
                val drugName = if (iconLabel != null) {
                    currentActivity.getString(iconLabel)
                } else {
                    ""
                }
                // A note becomes a row whose id is the negated note id, whose name is the mood
                // label or "", and whose icon and start date come from the note.
                Medication(-1L * note.id, "", drugName, note.text ?: "", icon = icon?.toString() ?: "", startDate = note.dateTime)
            } else {
                null
            }
            medication?.let { items.add(it) }
        }

        // An empty list still shows one placeholder row
        val list = if (items.isEmpty()) {
            // The placeholder uses Long.MAX_VALUE as its id, so it still has a stable id.
            listOf(Medication(Long.MAX_VALUE, "", ""))
        } else {
            items
        }

        todayAdapter.updateItems(list)
    }

    /**
     * Any event that is not a MedicationHistoryChange throws here. The reload reuses cached
     * summaries, and the pending scroll happens at most once per openLogPrevious call.
     */
    override fun accept(ev: Any) {

        val change = ev as MedicationHistoryChange

        reloadData(autoDownload = true)

        if (scrollToTopPending) {

            val adapter = todayAdapter
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.today_list)

            adapter.scrollToMedication(recyclerView, change.medication.uid, PageSelectedHandler(this))
            scrollToTopPending = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the subscribe in onResume, so events are only handled between onResume and onPause.
        EventBus.instance.unsubscribe("HISTORY_CHANGED_EVENT", this)
    }

    /**
     * Reloads with fresh summaries before subscribing, then scrolls to the upcoming item with a
     * no-op callback.
     */
    override fun onResume() {
        super.onResume()
        reloadData(autoDownload = false)
        EventBus.instance.subscribe("HISTORY_CHANGED_EVENT", this)
        val adapter = todayAdapter
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.today_list)
        adapter.scrollToUpcoming(recyclerView) { }
    }

    override fun shouldInterceptBack(): Boolean {
        return true
    }

    override fun getBannerView(): ConstraintLayout {

        return requireView().findViewById(R.id.content_frame_layout)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_today_list, container, false)
    }

    override fun getTitle(): String {
        return App.instance.profileStore.activeProfile.displayName()
    }

    override fun isFabVisible(): Boolean {
        return true
    }

    override fun getScreenTag(): String {
        return "TodayListFragment"
    }

    /**
     * Sets up the list and the swipe-to-refresh handler.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.today_list)
        if (columnCount <= 1) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        } else {
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, columnCount)
        }

        val adapter = TodayRecyclerViewAdapter(this)
        // RecyclerView rejects a stable-id change once the adapter has observers, so this has to
        // come before the adapter is attached.
        adapter.setHasStableIds(true)
        recyclerView.adapter = adapter

        val todaySwipeContainer = requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_today_list_swipe_container)
        todaySwipeContainer.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                // Triggered whenever the user performs the swipe-to-refresh gesture.

                // First, preserve the current position in the list so the reloaded
                // list shows up at the same scroll position.
                val todayList = requireView().findViewById<RecyclerView>(R.id.today_list)

                val layoutManager2 = todayList.layoutManager

                val llm = layoutManager2 as LinearLayoutManager
                // Returns NO_POSITION (-1) when the list has no visible items, in which case no
                // offset is saved.
                val index = llm.findFirstVisibleItemPosition()
                // The offset of the first item is only kept when the list is at its first position
                var v: Int? = null
                if (index == 0) {
                    v = llm.findViewByPosition(index)?.top
                }

                reloadData(autoDownload = false)

                // Set the list back to the saved position and offset.
                if (v != null) {
                    // The position is restored only when the first row was at the top before the
                    // reload.
                    llm.scrollToPositionWithOffset(index, v)
                }

                val swipeContainer = requireView().findViewById<SwipeRefreshLayout>(R.id.fragment_today_list_swipe_container)
                // The reload runs synchronously, so the spinner is hidden straight after it.
                swipeContainer.isRefreshing = false
            }
        })

        // The refresh spinner cycles through these colors in this order.
        todaySwipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryLight)
    }
}
