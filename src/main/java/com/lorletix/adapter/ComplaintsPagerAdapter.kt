/*
 * Supplies the complaint tabs' fragments to a ViewPager. getCount returns tabCount, which stays 0
 * until setCount is called, so no pages show before that. Position 1 gets
 * RaiseComplaintFragment.newInstance(1) and every other position gets newInstance(0).
 */
package com.lorletix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorletix.fragments.RaiseComplaintFragment

class ComplaintsPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {
    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> RaiseComplaintFragment.newInstance(0)
            1 -> RaiseComplaintFragment.newInstance(1)
            else -> RaiseComplaintFragment.newInstance(0)
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        tabCount = count
    }
}
