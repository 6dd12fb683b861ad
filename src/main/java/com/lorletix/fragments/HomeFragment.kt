/*
 * Builds the home grid of service tiles from MainActivity's serviceName and serviceIcon lists,
 * which are paired by index. The grid is rebuilt from scratch when the view is created and each
 * time setAdapter is called again. Every tile sends its clicks to MainActivity.
 */
package com.lorletix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorletix.R
import com.lorletix.activity.MainActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Home tab: one tile per active service of MainActivity's serviceName and serviceIcon lists. Tiles carry
 * their name in the R.string.service tag, and MainActivity is their click listener.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
    }

    internal fun setAdapter() {
        // The cast means this fragment can only be hosted by MainActivity.
        val ctx = activity as MainActivity
        // Returns without doing anything if called before the view exists or after it is gone.
        val grid = view?.findViewById<GridLayout>(R.id.gl_services) ?: return
        // Old tiles are removed first, so repeated calls never duplicate them.
        grid.removeAllViews()
        for (i in ctx.serviceName.indices) {
            val item = layoutInflater.inflate(R.layout.item_service, grid, false)
            item.findViewById<TextView>(R.id.tv_service_name).text = ctx.serviceName[i]
            // serviceIcon must be at least as long as serviceName, because both are indexed by the
            // same i.
            item.findViewById<ImageView>(R.id.iv_service_icon).setImageResource(ctx.serviceIcon[i])
            item.setTag(R.string.service, ctx.serviceName[i])
            item.setOnClickListener(ctx)
            grid.addView(item)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
