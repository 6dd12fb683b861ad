package com.lorletix.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.lorletix.activity.PlansActivity
import com.lorletix.fragments.PlansFragment

/**
 * One page per plan category of the PlansActivity's list, in the same order as its tabs.
 */
class PlansPagerAdapter(fragmentManager: FragmentManager, private val plansActivity: PlansActivity) :
    FragmentStatePagerAdapter(fragmentManager) {
    /**
     * The pager shows no pages until setCount is called.
     */
    private var tabCount = 0

    override fun getItem(position: Int): Fragment {
        return PlansFragment.newInstance(plansActivity.list[position].planData)
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        this.tabCount = count
    }
}
