/*
 * Builds a five-tab screen of discount pages. The tabs are added first, then a
 * DiscountStructurePagerAdapter sized from the tab count, and two listeners keep the selected tab
 * and the visible page in step in both directions.
 */
package com.lorletix.activity

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.lorletix.R
import com.lorletix.adapter.DiscountStructurePagerAdapter
import kotlinx.android.synthetic.main.activity_discount_structure.*

/**
 * The operators' discounts, one tab per service type.
 */
class DiscountStructureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_structure)
        setupProgressBar(progressbar)
        setHeader("Discount Structure")
        // The tabs follow the pager adapter's positions.
        for (title in arrayOf("MOBILE", "MOBILE BILL", "DTH", "DATACARD", "UTILITY BILL")) {
            tabLayout.addTab(tabLayout.newTab().setText(title))
        }
        val pagerAdapter = DiscountStructurePagerAdapter(supportFragmentManager)
        // The count is taken from the tabs just added, so this must follow the loop.
        pagerAdapter.setCount(tabLayout.tabCount)
        viewPager.adapter = pagerAdapter
        // A limit equal to the tab count keeps every page alive, so swiping back does not rebuild
        // a page.
        viewPager.offscreenPageLimit = tabLayout.tabCount
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager))
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
