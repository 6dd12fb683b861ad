/*
 * Supplies a TransactionHistoryFragment for each tab position, each configured with a service
 * label, a numeric code and the caller's from value. The page count stays zero until setCount is
 * called, so the pager shows nothing before that.
 */
package com.lorletix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.fenvivex.fragments.TransactionHistoryFragment

class TransactionHistoryPagerAdapter(fragmentManager: FragmentManager, private var from: String) : FragmentStatePagerAdapter(fragmentManager) {
    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment {
        when (position) {
            // Positions 1 to 4 map to fixed label and code pairs. Position 0 and any position
            // outside that range fall back to "mobile" with code "1".
            1 -> return TransactionHistoryFragment.newInstance("mobile bill", "2", from)
            2 -> return TransactionHistoryFragment.newInstance("dth", "5", from)
            3 -> return TransactionHistoryFragment.newInstance("datacard", "3", from)
            4 -> return TransactionHistoryFragment.newInstance("utility biill", "6", from)
            else -> return TransactionHistoryFragment.newInstance("mobile", "1", from)
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
