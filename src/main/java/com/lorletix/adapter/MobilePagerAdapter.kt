/*
 * Builds OperatorFragment pages for one or two service ids. When serviceId1 is "1" or "3",
 * position 1 shows serviceId2. For every other serviceId1, each position shows serviceId1. The
 * page count comes only from setCount.
 */
package com.lorletix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.prinevel.fragments.OperatorFragment

class MobilePagerAdapter(
    fragmentManager: FragmentManager,
    private var serviceId1: String,
    private var serviceId2: String
) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Defaults to zero, so the pager is empty until setCount runs.
     */
    private var tabCount = 0
    override fun getItem(position: Int): Fragment {
        // For example, serviceId1 "3" with a count of 2 gives a serviceId1 page and then a
        // serviceId2 page.
        if (serviceId1 == "1" || serviceId1 == "3") {
            when (position) {
                0 -> return OperatorFragment.newInstance(serviceId1)
                1 -> return OperatorFragment.newInstance(serviceId2)
                else -> return OperatorFragment.newInstance(serviceId1)
            }
        }else{
            when (position) {
                0 -> return OperatorFragment.newInstance(serviceId1)
                else -> return OperatorFragment.newInstance(serviceId1)
            }
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        this.tabCount = count
    }
}
