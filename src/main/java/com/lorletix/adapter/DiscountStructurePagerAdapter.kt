/*
 * Builds one DiscountStructureFragment per pager tab, each from a fixed label and code pair. The
 * page count is kept apart from getItem and must be given through setCount.
 */
package com.lorletix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorletix.fragments.DiscountStructureFragment

class DiscountStructurePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager){
    /**
     * Starts at zero, so the pager shows no pages until setCount is called.
     */
    private var tabCount = 0
    override fun getItem(position: Int): Fragment {
        // Positions 0 to 4 each have their own pair. Any other position falls back to the position
        // 0 pair, so a count above 5 repeats that page.
        return when(position){
            0 -> DiscountStructureFragment.newInstance("mobile","1")
            1 -> DiscountStructureFragment.newInstance("mobile bill","2")
            2 -> DiscountStructureFragment.newInstance("dth","5")
            3 -> DiscountStructureFragment.newInstance("datacard","3")
            4 -> DiscountStructureFragment.newInstance("utility biill","6")
            else -> DiscountStructureFragment.newInstance("mobile","1")
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int){
        this.tabCount = count
    }

}
