/*
 * Shows a paged, date-grouped list of past notes or medication doses in a RecyclerView, reading
 * medication history when the view model has a start label and notes otherwise. loadItems turns
 * database rows into header, note and medication rows, adds a header whenever the date changes,
 * and ends each non-empty page with a loading row. When that loading row is bound, the adapter
 * fetches and appends the next 50 rows. The lastDate field carries over between loadItems calls so
 * a page that continues the same day adds no second header, and it is cleared before any reload
 * from offset 0. Tapping a medication row opens a popup to edit the time or undo the dose; a new
 * time comes back through onDateTimeSet, which records it, reloads and applies a DiffUtil update.
 */
package app.history

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.history.HistoryAdapter.HistoryItem.ItemType
import app.listeners.OffsetDrawable
import app.medication.data.MedicationDiffCallback
import app.medication.data.MedicationTakenAction
import app.medication.data.MoodIcons
import app.medication.data.ShapeResources
import app.medication.data.StatisticsViewModel
import app.reminder.HasDateTime
import app.reminder.HistoryItem as HistoryRecord
import app.reminder.Medication
import app.reminder.MedicationShort
import app.reminder.Note
import app.util.AppUtils
import app.util.DimensionUtils
import app.util.LoadMedicationHistory
import app.util.NotesPageQuery
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import unnamed.AdapterNotifyTask

class HistoryAdapter(@JvmField val fragment: BaseFragment,
                     @JvmField val viewModel: StatisticsViewModel) : RecyclerView.Adapter<HistoryAdapter.ItemViewHolder>(),
    DateTimeSetListener {
    /**
     * Reads the MedicationItem stored as the row's tag and matches its timeMillis against each
     * stored medication's localId. When nothing matches, it uses a placeholder medication with an
     * empty history, so the popup always has a medication and a history record to act on.
     */
    private val itemClickListener =
            View.OnClickListener { view ->
                val tag = view.getTag()
                if (tag is HistoryAdapter.MedicationItem) {
                    val medications = App.instance.medicationsStore.getItems(false)
                    var medication = medications.firstOrNull { it.localId == tag.timeMillis }
                    if (medication == null)
                        medication = Medication(tag.timeMillis, "", "", history = ArrayList<HistoryRecord>())
                    // A history entry at the row's exact date-time is reused; otherwise a new
                    // record is built with that time and null as its second argument.
                    var historyItem = medication.history.firstOrNull { it.dateTime == tag.dateTime }
                    if (historyItem == null)
                        historyItem = HistoryRecord(tag.dateTime, null)
                    val context = view.getContext()
                    // The cast requires the row to live inside MainActivity. Each menu entry's id
                    // is the same string resource id as its title.
                    val popup = PopupMenu(context as MainActivity, view)
                    popup.getMenu().add(0, R.string.reminder_popup_edit_time, 0,
                            context.getString(R.string.reminder_popup_edit_time))
                    popup.getMenu().add(0, R.string.reminder_popup_un_take, 0,
                            context.getString(R.string.reminder_popup_un_take))
                    // Inside this lambda, this is the enclosing adapter, not the click listener.
                    popup.setOnMenuItemClickListener(ItemMenuClickListener(this, context, medication,
                            historyItem, this))
                    popup.show()
                }
            }

    /**
     * Base of every row: itemType picks the layout, and getStableId puts a per-type letter before
     * timeMillis, so a header and a note with the same number still get different ids.
     */
    abstract class HistoryItem(val timeMillis: Long, val itemType: ItemType) {
        abstract fun getStableId(): String

        enum class ItemType {
            Note, Header, Medication, Loading, NoItems
        }

    }

    /**
     * Has the fixed id "L-1"; loadItems appends it to the end of any non-empty page.
     */
    class LoadingItem : HistoryItem(-1L, ItemType.Loading) {
        override fun getStableId(): String {
            return "L$timeMillis"
        }
    }

    /**
     * Its id is always "NI" followed by Long.MAX_VALUE.
     */
    class NoItemsItem : HistoryItem(Long.MAX_VALUE, ItemType.NoItems) {
        override fun getStableId(): String {
            return "NI$timeMillis"
        }
    }

    /**
     * timeMillis holds the epoch day of date, e.g. 1970-01-11 gives 10 and the id "H10".
     */
    class HeaderItem(timeMillis: Long, val date: LocalDate) : HistoryItem(timeMillis, ItemType.Header) {
        companion object {
            /**
             * The year is left out for dates in the current year; the patterns are fixed, but day
             * and month names follow the default locale.
             */
            val SAME_YEAR_FORMATTER = DateTimeFormatter.ofPattern("eee, d MMM")
            val YEAR_FORMATTER = DateTimeFormatter.ofPattern("eee, d MMM yyyy")
        }

        override fun getStableId(): String {
            return "H$timeMillis"
        }
    }

    /**
     * noteId receives the second argument that loadItems passes, which is the note's mood, and
     * NoteViewHolder looks it up in MoodIcons.iconByMood.
     */
    class NoteItem(timeMillis: Long, val noteId: Int, val note: String?,
                   val dateTime: LocalDateTime) : HistoryItem(timeMillis, ItemType.Note)  {
        companion object {
            val TIME_FORMATTER = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
        }

        override fun getStableId(): String {
            return "N$timeMillis"
        }
    }

    /**
     * timeMillis carries the medication id, which the click listener compares with
     * Medication.localId.
     */
    class MedicationItem(timeMillis: Long, val medicationName: String, val medicationIcon: String,
                   val dateTime: LocalDateTime) : HistoryItem(timeMillis, ItemType.Medication)  {
        companion object {
            val TIME_FORMATTER = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
            val DAY_TIME_FORMATTER = DateTimeFormatter.ofPattern("d MMM")
        }

        override fun getStableId(): String {
            return "M$timeMillis"
        }
    }

    /**
     * Date of the most recent header added by loadItems; it is kept between calls so the next page
     * continues the same day's group without repeating its header.
     */
    @JvmField var lastDate: LocalDate? = null
    @JvmField var items : MutableList<HistoryItem>

    /**
     * Loads every page reached so far in one query: with selectedIndex 2 it asks for 150 rows from
     * offset 0.
     */
    init {
        items = loadItems((viewModel.selectedIndex + 1) * 50, 0)
    }

    override fun onDateTimeSet(logPreviousEventArgs: MedicationTakenAction, dateTime: LocalDateTime) {
        val activity = fragment.requireActivity()
        logPreviousEventArgs.recordTaken(activity, dateTime)
        // Must be cleared before reloading; otherwise the first header of the new list would be
        // skipped whenever its date equals the old last date.
        lastDate = null
        val newItems = loadItems((viewModel.selectedIndex + 1) * 50, 0)
        val diffCallback = MedicationDiffCallback(newItems, items)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // items is replaced before dispatchUpdatesTo, so the adapter already reports the new rows
        // while the diff's notifications are applied.
        this.items = newItems
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Grouping follows the query order, since a header is emitted at every change of date. For
     * example, events on 3 Jun, 3 Jun and 2 Jun give: header, item, item, header, item, then a
     * loading row.
     */
    fun loadItems(limit: Int, offset: Int): MutableList<HistoryItem> {
        val label = viewModel.startLabel

        val app = App.instance
        val events = mutableListOf<HasDateTime>()
        // A non-null start label selects medication history for that label; otherwise notes are
        // paged.
        if(label != null) {
            val store = app.medicationsStore
            store.databaseHelper.use(LoadMedicationHistory(store, label, limit, offset, events))
        } else {
            val store = app.notesStore
            store.databaseHelper.use(NotesPageQuery(store, limit, offset, events))
        }

        val result = mutableListOf<HistoryItem>()
        for(event in events) {
            val eventDate = event.dateTime.toLocalDate()
            if(lastDate == null || lastDate != eventDate) {
                result.add(HeaderItem(eventDate.toEpochDay(), eventDate))
                lastDate = eventDate
            }

            // An event that is neither a Note nor a MedicationShort can still start a header but
            // adds no row.
            if(event is Note) {
                result.add(NoteItem(event.id, event.mood, event.text, event.dateTime))
            }

            if(event is MedicationShort) {
                result.add(MedicationItem(event.medicationId, event.medicationName, event.icon, event.dateTime))
            }
        }

        // A page with no rows gets no loading row, which stops further paging.
        if(result.isNotEmpty()) {
            result.add(LoadingItem())
        }

        // lastDate is still null only when no event has arrived since it was last reset.
        if(lastDate == null) {
            result.add(NoItemsItem())
        }

        return result
    }

    /**
     * Layout resource ids double as view types, which lets onCreateViewHolder inflate viewType
     * directly.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when(item.itemType) {
            ItemType.Note -> R.layout.fragment_history_list_item_note
            ItemType.Header -> R.layout.fragment_history_list_item_header
            ItemType.Medication -> R.layout.fragment_history_list_item_medication
            ItemType.Loading -> R.layout.fragment_history_list_item_loading
            ItemType.NoItems -> R.layout.fragment_history_list_no_items
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // Binding the loading row fetches the next page of history
        if(item.itemType == ItemType.Loading) {
            // The prefix ++ increments selectedIndex before multiplying: from 0 it becomes 1 and
            // fetches 50 rows at offset 50.
            val nextItems = loadItems(50, ++viewModel.selectedIndex * 50)
            if(nextItems.isNotEmpty()) {
                // Removes the last row, normally this loading row, before appending the new page,
                // which brings its own loading row.
                AppUtils.removeLastItem(items)
                items.addAll(nextItems)

                // Notifications are posted to the main looper instead of being sent now, because
                // RecyclerView rejects adapter changes made during binding or layout.
                Handler(Looper.getMainLooper()).post(AdapterNotifyTask(0, position, this, nextItems.size))
            } else {
                // Undoes the increment so selectedIndex counts only pages that returned rows,
                // which keeps the row counts used by init and onDateTimeSet right.
                viewModel.selectedIndex--

                Handler(Looper.getMainLooper()).post(AdapterNotifyTask(1, position, this, holder))
            }
        } else {
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(viewType, parent, false)

        // Any view type outside the five layouts throws.
        return when (viewType) {
            R.layout.fragment_history_list_item_header -> HeaderViewHolder(view)
            R.layout.fragment_history_list_item_note -> NoteViewHolder(view, this)
            R.layout.fragment_history_list_item_medication -> MedicationViewHolder(view, this)
            R.layout.fragment_history_list_item_loading -> LoadingViewHolder(view)
            R.layout.fragment_history_list_no_items -> NoItemsViewHolder(view)
            else -> throw Exception("$viewType not implemented")
        }
    }

    /**
     * root is kept so subclasses can reach the context and set the tag and click listener.
     */
    abstract class ItemViewHolder (val root: View) : RecyclerView.ViewHolder(root) {
        abstract fun bind(item: HistoryItem)
    }

    class LoadingViewHolder (view: View) : ItemViewHolder(view) {
        override fun bind(item: HistoryItem) {
        }
    }

    class NoItemsViewHolder (view: View) : ItemViewHolder(view) {
        override fun bind(item: HistoryItem) {
        }
    }

    class HeaderViewHolder (view: View) : ItemViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.fragment_history_list_item_header)

        override fun bind(item: HistoryItem) {
            val header = item as HeaderItem
            val now = LocalDate.now()
            titleView.text = if (header.date.year == now.year) HeaderItem.SAME_YEAR_FORMATTER.format(header.date) else HeaderItem.YEAR_FORMATTER.format(header.date)
        }

        override fun toString(): String {
            return super.toString() + " '" + titleView.text + "'"
        }
    }

    inner class NoteViewHolder (view: View, adapter: HistoryAdapter) : ItemViewHolder(view) {
        val noteView: TextView = view.findViewById(R.id.fragment_history_list_item_note_note)
        val dateView: TextView = view.findViewById(R.id.fragment_history_list_item_note_date)

        override fun bind(item: HistoryItem) {
            val note = item as NoteItem
            // Only the time is shown; the header row above carries the date.
            dateView.text = NoteItem.TIME_FORMATTER.format(note.dateTime)

            val context = root.context
            val iconRes = MoodIcons.iconByMood[note.noteId]
            // With no mood icon, the note text is shown with the generic note icon.
            if(iconRes == null) {
                noteView.text = note.note ?: ""
                setIcon(context, R.drawable.ic_note)
            } else {
                // Clears the 28dp left padding that setIcon's fallback may have left on a recycled
                // view.
                noteView.setPadding(0, 0, 0, 0)
                val labelRes = MoodIcons.labelByIcon[iconRes]
                noteView.text =
                    if ((note.note == null || note.note.isEmpty()) && labelRes != null) {
                        context.getString(R.string.fragment_add_note_mood_hint) + " " + context.getString(
                            labelRes
                        )
                    } else {
                        note.note ?: ""
                    }

                setIcon(context, iconRes)
            }
        }

        /**
         * Both the icon and its OffsetDrawable wrapper get 20dp bounds, because
         * setCompoundDrawables uses the bounds as set rather than measuring the drawables.
         */
        fun setIcon(context: Context, iconRes: Int) {
            val icon = context.getDrawable(iconRes)
            if(icon != null) {
                val offsetIcon = OffsetDrawable(icon)
                icon.setTint(ContextCompat.getColor(context, R.color.colorPrimary))
                icon.setBounds(0, 0, DimensionUtils.dpToPx(20), DimensionUtils.dpToPx(20))
                offsetIcon.setBounds(0, 0, DimensionUtils.dpToPx(20), DimensionUtils.dpToPx(20))

                noteView.setCompoundDrawables(offsetIcon, null, null, null)
            } else {
                // The 28dp padding equals the 20dp icon plus the 8dp drawable gap, so the text
                // lines up with rows that do show an icon.
                noteView.setPadding(DimensionUtils.dpToPx(28), 0, 0, 0)
                noteView.setCompoundDrawables(null, null, null, null)
            }

            noteView.compoundDrawablePadding = DimensionUtils.dpToPx(8)
        }

        override fun toString(): String {
            return super.toString() + " '" + noteView.text + "' '" + dateView.text + "'"
        }
    }

    inner class MedicationViewHolder (view: View, private val adapter: HistoryAdapter) : ItemViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.fragment_history_list_item_medication_name)
        val dateView: TextView = view.findViewById(R.id.fragment_history_list_item_medication_date)

        override fun bind(item: HistoryItem) {
            val medication = item as MedicationItem
            nameView.text = medication.medicationName
            dateView.text = MedicationItem.TIME_FORMATTER.format(medication.dateTime)

            val context = root.context
            val iconRes = ShapeResources.getShapeImageRes(medication.medicationIcon)
            val icon = context.getDrawable(iconRes)
            if(icon != null) {
                icon.setTint(ContextCompat.getColor(context, R.color.colorPrimary))
                // setCompoundDrawables draws using these bounds, so they must be set first.
                icon.setBounds(0, 0, DimensionUtils.dpToPx(20), DimensionUtils.dpToPx(20))
                nameView.setCompoundDrawables(icon, null, null, null)
            }

            nameView.compoundDrawablePadding = DimensionUtils.dpToPx(8)
            // Rows become clickable only in medication-history mode; the tag carries the item so
            // the shared listener can read it.
            if(viewModel.startLabel != null) {
                root.tag = item
                root.setOnClickListener(adapter.itemClickListener)
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + nameView.text + "' '" + dateView.text + "'"
        }
    }
}
