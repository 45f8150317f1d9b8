/*
 * Lists the stored medications sorted by title and lets the user narrow them with a search box in
 * the options menu. onViewCreated creates the adapter and loads the full list from
 * App.instance.medicationsStore. The search listener later gets the same adapter back from the
 * RecyclerView through medicationAdapter and replaces its items. The toolbar title is the active
 * profile's display name, and onResume scrolls the list to the pending medication.
 */
package com.solnevio.TakeYourPills.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.MedicationListAdapter as MedicationRecyclerViewAdapter
import app.history.ReminderBaseFragment
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R

class MedicationListFragment : ReminderBaseFragment() {

    /**
     * Uses requireView, so this may only be called once the view exists.
     */
    override fun getBannerView(): ConstraintLayout {
        return requireView().findViewById(R.id.content_frame_layout)
    }

    override fun onTimeout() {
    }

    /**
     * RecyclerView Span Count
     */
    private val spanCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search, menu);
        val menuItem: MenuItem? = menu.findItem(R.id.action_search)
        val searchView = menuItem?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Items are reread from the store on every submit and kept when the title contains the
            // query in any letter case. For example, the query "asp" keeps both "Aspirin" and
            // "ASPIRIN PLUS", which are then sorted by title.
            override fun onQueryTextSubmit(query: String): Boolean {
                medicationAdapter.submitItems(
                    App.instance
                        .medicationsStore.getItems(false)
                        .filter {
                            it.title.contains(query, ignoreCase = true)
                        }
                        .sortedBy { it.title },
                    saveState = false
                )
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The listener can fire after the fragment is detached, when medicationAdapter's
                // requireView would throw. Returning true still marks the event as handled.
                if (!isAdded) return true
                // Typing alone does not filter. Only clearing the box brings back the full sorted
                // list, and non-empty text waits for submit.
                if (newText.isEmpty()) {
                    medicationAdapter.submitItems(
                        App.instance
                            .medicationsStore.getItems(false)
                            .sortedBy { it.title },
                        saveState = false
                    )
                }
                return true
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_medication_list,
            container,
            false
        )
    }

    override fun getTitle(): String {
        return App.instance
            .profileStore.activeProfile.displayName()
    }

    override fun isFabVisible(): Boolean {
        return true
    }

    override fun getScreenTag(): String = "MedicationListFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set the adapter
        val recyclerView: RecyclerView = view.findViewById(R.id.medication_list)
        // spanCount is a constant 1, so this always yields a single-column LinearLayoutManager.
        recyclerView.layoutManager = when {
            spanCount <= 1 -> LinearLayoutManager(recyclerView.context)
            else -> GridLayoutManager(recyclerView.context, spanCount)
        }
        // Stable IDs keep item views tied to their medications when the list is resubmitted. This
        // first load passes saveState = true, while the search submissions pass false.
        recyclerView.adapter = MedicationRecyclerViewAdapter(this).apply {
            setHasStableIds(true)
            submitItems(
                App.instance
                    .medicationsStore.getItems(false)
                    .sortedBy { it.title },
                saveState = true
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, with no completion callback.
        medicationAdapter.scrollToPendingMedication(
            recyclerView = requireView().findViewById(R.id.medication_list),
            callback = null
        )
    }

    /**
     * Looked up from the view on each access rather than cached. It therefore throws before
     * onViewCreated and after the view is destroyed.
     */
    val medicationAdapter
        get() = requireView().findViewById<RecyclerView>(R.id.medication_list)
            .adapter as MedicationRecyclerViewAdapter

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}
