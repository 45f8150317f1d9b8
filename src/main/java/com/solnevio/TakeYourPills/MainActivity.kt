package com.solnevio.TakeYourPills

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.errors.AnalyticsService
import app.errors.EventName
import app.history.AddNoteDialogFragment
import app.history.NotificationFragment
import app.ratedialog.IconArrayAdapter
import app.ratedialog.LaterCancelListener
import app.ratedialog.LaterClickListener
import app.ratedialog.NeverClickListener
import app.ratedialog.OptionItem
import app.ratedialog.RateDialogButtonListener
import app.ratedialog.RateDialogHelper
import app.ratedialog.RateShownEventBlock
import app.reminder.Note
import app.util.NoteInsert
import app.util.NoteUpdate
import app.history.HistoryChartFragment
import app.history.HistoryListFragment
import app.history.ProfileEditorFragment
import app.history.SettingsFragment
import app.history.TitledScreen
import app.medication.data.DateFilterViewModel
import app.ratedialog.MiniFabController
import app.ratedialog.WeekDays
import app.reminder.Medication
import app.ui.AdPlaceholderAttacher
import app.ui.EmptyCallback
import app.ui.OpenDatePickerListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.solnevio.TakeYourPills.fragments.MedicationListFragment
import com.solnevio.TakeYourPills.fragments.ProfileListFragment
import com.solnevio.TakeYourPills.fragments.TodayListFragment
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import unnamed.MainActivityAction

/**
 * Hosts every screen: the drawer, the toolbar with the selected date, the FAB with its mini menu,
 * and the fragment container.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, AddNoteDialogFragment.OnAddNoteListener {

    companion object {
        /** 1 while the FAB menu is open, else 0. */
        @JvmField
        var fabState = 0
    }

    val viewModel: DateFilterViewModel by lazy { ViewModelProvider(this).get(DateFilterViewModel::class.java) }

    /** The date the today list shows, kept in the view model. */
    var selectedDate: LocalDate
        get() = viewModel.selectedDate
        set(value) {
            viewModel.selectedDate = value
            findViewById<TextView>(R.id.toolbar_date_text).text = WeekDays.instance.formatDateShort(value)
        }

    /** The medication the lists scroll to when they show next, such as the one just saved. */
    @JvmField
    var pendingMedicationId: String? = null

    var adPlaceholder: View? = null
    val adView: AdView get() = findViewById(R.id.adView)

    val currentFragment: Fragment get() = supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    private lateinit var drawerToggle: ActionBarDrawerToggle
    private val miniFabs = ArrayList<MiniFabController>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerToggle = ActionBarDrawerToggle(this, drawer, findViewById(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        drawerToggle.setToolbarNavigationClickListener { onBackPressed() }
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<View>(R.id.toolbar_date).setOnClickListener(OpenDatePickerListener(this))
        // On the profile list the FAB adds a profile; elsewhere it opens the FAB menu.
        findViewById<FloatingActionButton>(R.id.fabAppBar).setOnClickListener {
            if (currentFragment is ProfileListFragment) showFragment(ProfileEditorFragment(), true) else setFabMenuOpen(fabState == 0)
        }
        adView.setAdListener(AdPlaceholderAttacher(this))
        MobileAds.initialize(this, EmptyCallback.instance)
        // Shows the date in the toolbar.
        selectedDate = selectedDate
        if (savedInstanceState == null) {
            selectNavItem(R.id.nav_medications)
            showNotificationPage()
            showRateDialogIfDue()
        }
    }

    override fun onNoteAdded(entry: Note) {
        val notesStore = App.instance.notesStore
        notesStore.databaseHelper.use(NoteInsert(notesStore, entry))
        refreshTodayList(entry)
    }

    override fun onNoteUpdated(entry: Note) {
        val notesStore = App.instance.notesStore
        notesStore.databaseHelper.use(NoteUpdate(notesStore, entry))
        refreshTodayList(entry)
    }

    /** Reloads the today list, if it is showing, and scrolls to the note's row. */
    private fun refreshTodayList(entry: Note) {
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as? TodayListFragment)?.refreshItemById(entry.id, true)
    }

    /** A tap on a reminder notification shows that medication's card for the notification's day. */
    private fun showNotificationPage() {
        val medicationId = intent.getStringExtra("medicationId")
        if (medicationId == null || !intent.getBooleanExtra("showMedicationNotificationPage", false)) return
        val arguments = Bundle()
        arguments.putString("medicationId", medicationId)
        // An epoch day; -1 when the notification gave none.
        arguments.putLong("notificationDate", intent.getLongExtra("notificationDate", -1))
        val fragment = NotificationFragment()
        fragment.arguments = arguments
        showFragment(fragment, false)
    }

    /**
     * Offers the rate dialog while ShouldShowRateDialog is "true", once the day of
     * RateDialogShownDate (set when the database is made) is past. Showing it sets that date to
     * now, so "later" offers it again on another day; "never" turns it off.
     */
    private fun showRateDialogIfDue() {
        val preferences = App.instance.userPreferencesStore
        val shownDate = preferences.getItems()["RateDialogShownDate"]?.toLongOrNull() ?: return
        if (preferences.getItems()["ShouldShowRateDialog"] != "true" ||
            !WeekDays.instance.isDateTimeBeforeToday(WeekDays.instance.instantToDateTime(shownDate))) return
        preferences.putItem("RateDialogShownDate", WeekDays.instance.formatTime(LocalDateTime.now()))
        val helper = RateDialogHelper(this)
        val items = arrayOf(
            OptionItem("rate", getString(R.string.rateDialog_rate), R.drawable.ic_rate_store),
            OptionItem("problem", getString(R.string.rateDialog_problem), R.drawable.ic_rate_problem),
            OptionItem("idea", getString(R.string.rateDialog_idea), R.drawable.ic_rate_idea),
            OptionItem("later", getString(R.string.rateDialog_later), R.drawable.ic_rate_later))
        val builder = MaterialAlertDialogBuilder(this)
        builder.setTitle(R.string.rateDialog_title)
            .setAdapter(IconArrayAdapter(this, items), RateDialogButtonListener(builder, helper))
            .setNegativeButton(R.string.rateDialog_never, NeverClickListener(helper))
            .setNeutralButton(R.string.rateDialog_later, LaterClickListener.INSTANCE)
            .setOnCancelListener(LaterCancelListener.INSTANCE)
            .show()
        AnalyticsService.logEventBlock(EventName.rate_dialog, RateShownEventBlock("startup"))
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        selectNavItem(item.itemId)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        return true
    }

    /** Shows the drawer's screen for the item, as a new root; the current screen may refuse to be left. */
    fun selectNavItem(itemId: Int) {
        if ((supportFragmentManager.findFragmentById(R.id.fragment_container) as? TitledScreen)?.canNavigateAway() == false) return
        val screen: Fragment = when (itemId) {
            R.id.nav_medication_list -> MedicationListFragment()
            R.id.nav_history -> HistoryListFragment()
            R.id.nav_chart -> HistoryChartFragment()
            R.id.nav_profiles -> ProfileListFragment()
            R.id.nav_settings -> SettingsFragment()
            else -> TodayListFragment.newInstance(selectedDate)
        }
        findViewById<NavigationView>(R.id.nav_view).setCheckedItem(itemId)
        setFabMenuOpen(false)
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, screen).commit()
    }

    /**
     * Shows the screen in the content area. Another day's today list replaces the current one;
     * any other screen goes on the back stack. The current screen may refuse to be left.
     */
    fun showFragment(fragment: Fragment, shouldAnimate: Boolean) {
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if ((current as? TitledScreen)?.canNavigateAway() == false) return
        setFabMenuOpen(false)
        val transaction = supportFragmentManager.beginTransaction()
        if (shouldAnimate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
        }
        transaction.replace(R.id.fragment_container, fragment)
        if (fragment !is TodayListFragment) transaction.addToBackStack(null)
        transaction.commit()
    }

    fun showHistoryFragment(fragment: Fragment, toReminderPage: Boolean) {
        showFragment(fragment, toReminderPage)
    }

    /** Sets the toolbar for the screen that has just shown; the today list also shows its date. */
    fun updateTitle(title: String, interceptBack: Boolean) {
        supportActionBar?.title = title
        findViewById<View>(R.id.toolbar_date).visibility = if (interceptBack) View.VISIBLE else View.GONE
        val screen = supportFragmentManager.findFragmentById(R.id.fragment_container) as? TitledScreen ?: return
        setBackEnabled(screen.isBackEnabled)
        val fab = findViewById<FloatingActionButton>(R.id.fabAppBar)
        if (screen.isFabVisible) fab.show() else fab.hide()
    }

    /** True shows the drawer's menu button, false an up arrow that goes back. */
    fun setBackEnabled(enabled: Boolean) {
        drawerToggle.isDrawerIndicatorEnabled = enabled
    }

    fun setDateArrowIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.toolbar_date_arrow).setImageResource(icon)
    }

    fun loadMedications(reload: Boolean): List<Medication> = App.instance.medicationsStore.getItems(reload)

    fun reloadMedications() {
        loadMedications(true)
    }

    /** Logs a dose of one of the profile's medications, chosen from a list, at a time chosen next. */
    fun handleTodayListAction(fragment: TodayListFragment) {
        val medications = loadMedications(false)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.fab_log_dose)
            .setItems(medications.map { it.title }.toTypedArray()) { _, which -> fragment.openLogPrevious(medications[which], true) }
            .show()
    }

    /** Opens or closes the FAB's mini menu: log a dose, add a note, add a medication. */
    fun setFabMenuOpen(open: Boolean) {
        if (open == (fabState == 1)) return
        fabState = if (open) 1 else 0
        if (!open) {
            miniFabs.forEach { it.dismiss(true) }
            miniFabs.clear()
            return
        }
        val parent = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        val step = resources.displayMetrics.density * -56
        val actions = listOf(
            R.drawable.ic_playlist_add_check_white_16dp to R.string.fab_log_dose,
            R.drawable.ic_note to R.string.fab_add_note,
            R.drawable.ic_medications_black_24dp to R.string.fab_add_medication)
        actions.forEachIndexed { kind, (icon, label) ->
            // Kind 0 casts the current screen to TodayListFragment, so it is offered there only.
            if (kind == 0 && currentFragment !is TodayListFragment) return@forEachIndexed
            val miniFab = MiniFabController(parent, icon, label)
            miniFab.addMiniFab(this, R.id.fabAppBar, step * (miniFabs.size + 1)) { MainActivityAction(kind, this).invoke() }
            miniFabs.add(miniFab)
        }
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        when {
            drawer.isDrawerOpen(findViewById<View>(R.id.nav_view)) -> drawer.closeDrawers()
            fabState == 1 -> setFabMenuOpen(false)
            (current as? TitledScreen)?.canNavigateAway() == false -> return
            supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
            current !is TodayListFragment -> selectNavItem(R.id.nav_medications)
            else -> super.onBackPressed()
        }
    }
}
