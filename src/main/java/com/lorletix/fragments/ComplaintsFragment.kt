/*
 * Shows two complaint pages in a ViewPager and keeps them in step with a TabLayout. After the view
 * is inflated, setUpPagerAdapter builds a ComplaintsPagerAdapter on the child fragment manager,
 * adds two tabs and links the two views in both directions: swiping a page selects its tab, and
 * tapping a tab moves the pager. The fragment starts no requests of its own, so its response and
 * error handlers do nothing.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.lorletix.R
import com.lorletix.adapter.ComplaintsPagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ComplaintsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ComplaintsFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView; setUpPagerAdapter reads it, so it must run only after inflation, as
     * onViewCreated ensures.
     */
    private lateinit var mView: View
    internal lateinit var complaintPagerAdapter: ComplaintsPagerAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_complaints, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpPagerAdapter()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
    }

    override fun onErrorHandler(err: Throwable) {
    }

    private fun setUpPagerAdapter() {
        // The child manager makes the page fragments belong to this fragment, so they are
        // destroyed along with it.
        val manager = childFragmentManager
        complaintPagerAdapter = ComplaintsPagerAdapter(manager)
        // Set to 2 to match the two tabs added below; tab position i selects page i.
        complaintPagerAdapter.count = 2
        val viewPager = mView.findViewById<ViewPager>(R.id.complaintViewPager)
        viewPager.adapter = complaintPagerAdapter

        val tabLayout = mView.findViewById<TabLayout>(R.id.tabLayout)

        tabLayout.addTab(tabLayout.newTab().setText("Raise Compaint"))
        tabLayout.addTab(tabLayout.newTab().setText("Compaint Status"))


        // The limit equals the tab count (2), so once created, both pages stay alive and are not
        // rebuilt when the user swipes.
        viewPager.setOffscreenPageLimit(tabLayout.tabCount)

        // Pager to tabs: swiping to page 1 marks tab 1 as selected.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs to pager: tapping tab 0 moves the pager to page 0.
                viewPager.setCurrentItem(tab.position)

                when (tab.position) {
                    0 -> {

                    }
                    1 -> {

                    }
                }
            }


            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ComplaintsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ComplaintsFragment().apply {
                    // Arguments are kept in a Bundle so the values come back if the framework
                    // recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
