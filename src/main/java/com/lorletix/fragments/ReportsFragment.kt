/*
 * Shows a five-tab history pager inside the dashboard. onCreateView inflates the layout.
 * onViewCreated adds the tabs, sizes a TransactionHistoryPagerAdapter built on the child fragment
 * manager with the "MainActivity" tag, attaches it, and links the tabs and the pager in both
 * directions. newInstance packs two strings into the arguments under the keys above.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lorletix.R
import com.lorletix.adapter.TransactionHistoryPagerAdapter

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Reports tab: the recharges and bills history of TransactionHistoryActivity, inside MainActivity.
 */
class ReportsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reports, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val pagerAdapter = TransactionHistoryPagerAdapter(childFragmentManager, "MainActivity")
        // The tabs follow the pager adapter's positions.
        for (title in arrayOf("MOBILE", "MOBILE BILL", "DTH", "DATACARD", "UTILITY BILL")) {
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }
        // The adapter is given the tab count, 5, before the pager is attached, so the pager and
        // the tabs agree on the number of pages.
        pagerAdapter.setCount(tabLayout.tabCount)
        viewPager.adapter = pagerAdapter
        // With a limit of 5 and five pages, every page is created and kept, so switching tabs
        // destroys none.
        viewPager.offscreenPageLimit = tabLayout.tabCount
        // One listener moves the selected tab when the pager is swiped, and the other turns the
        // pager when a tab is tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ReportsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
