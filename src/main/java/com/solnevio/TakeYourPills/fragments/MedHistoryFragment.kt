/*
 * Shows the history for one medication as a list. newInstance puts the medication ID and name into
 * the fragment arguments, onCreate copies them into a fragment-scoped StatisticsViewModel, and
 * onCreateView hands that view model to a HistoryAdapter. The stored name also serves as the
 * screen title. Because the values travel in the arguments, a fragment the system recreates gets
 * them back before onCreate reads them.
 */
package com.solnevio.TakeYourPills.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevio.TakeYourPills.MainActivity
import com.solnevio.TakeYourPills.R
import app.history.BaseFragment
import app.history.HistoryAdapter
import app.medication.data.StatisticsViewModel

class MedHistoryFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so every access returns the same StatisticsViewModel, which
     * outlives configuration changes. The first access happens in onCreate.
     */
    val viewModel by lazy {
        ViewModelProvider(this).get(StatisticsViewModel::class.java)
    }

    /**
     * RecyclerView Span Count
     */
    private var spanCount = 1

    companion object {
        private const val ARG_MEDICATION_ID = "ARG_MEDICATION_ID"
        private const val ARG_MEDICATION_NAME = "ARG_MEDICATION_NAME"

        @JvmStatic
        fun newInstance(medicationId: String, medicationName: String): MedHistoryFragment {
            return MedHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MEDICATION_ID, medicationId)
                    putString(ARG_MEDICATION_NAME, medicationName)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments. Both labels then keep whatever
        // the view model already held, and getTitle falls back to the generic history title when
        // endLabel is null.
        arguments?.let {
            viewModel.startLabel = it.getString(ARG_MEDICATION_ID)
            viewModel.endLabel = it.getString(ARG_MEDICATION_NAME)
        }
    }

    override fun getTitle(): String {
        return viewModel.endLabel ?: getString(R.string.page_title_history)
    }

    override fun isBackEnabled(): Boolean = false

    override fun isFabVisible(): Boolean = false

    override fun getScreenTag(): String = "MedHistoryFragment"

    /**
     * Before leaving, this tells the hosting MainActivity to enable back again. Leaving is never
     * refused.
     */
    override fun canNavigateAway(): Boolean {
        (activity as MainActivity).setBackEnabled(true)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_history_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            // The adapter is attached only when the inflated root is itself a RecyclerView.
            // Otherwise the view is returned with no adapter.
            with(view) {
                layoutManager = when {
                    // spanCount is 1, so this picks a single-column linear list. Values above 1
                    // would give a grid with that many columns.
                    spanCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, spanCount)
                }
                adapter =
                    HistoryAdapter(
                        this@MedHistoryFragment,
                        viewModel
                    )
            }
        }
        return view
    }

}
