/*
 * Shows one category's plans in a vertical RecyclerView backed by PlansAdapter.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorletix.R
import com.lorletix.adapter.PlansAdapter
import com.lorletix.pojo.PlanDataPojo

/**
 * One plan category's page of PlansActivity.
 */
class PlansFragment : Fragment() {
    /**
     * Set directly by newInstance instead of through arguments, so a fragment recreated by the
     * system starts with this empty list and shows no plans.
     */
    private var plans: List<PlanDataPojo> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_plans, container, false)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.rv_plans)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the list as it stands when the view is created; assigning plans
        // afterwards does not reach a view that already exists.
        recyclerView.adapter = PlansAdapter(plans)
        return mView
    }

    companion object {
        @JvmStatic
        fun newInstance(plans: List<PlanDataPojo>) = PlansFragment().apply { this.plans = plans }
    }
}
