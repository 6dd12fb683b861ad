/*
 * Shows a fixed list of plans in the item_offers row layout, each with amount, description and a
 * validity line. It takes a read-only List with no append method and sets no click handling.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.PlanDataPojo
import kotlinx.android.synthetic.main.item_offers.view.*

class PlansAdapter(private val list: List<PlanDataPojo>) :
    RecyclerView.Adapter<PlansAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // All three texts are blanked first so a recycled row does not keep the previous plan's
        // values.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offers, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.tv_offer_desc.text = ""
            itemView.tv_offers_amount.text = ""
            itemView.tv_validity.text = ""
        }

        fun onBind(position: Int) {
            // Visibility is set again on every bind, so the validity line shows on each reused
            // row.
            itemView.tv_validity.visibility = View.VISIBLE
            val pojo = list[position]
            // Destructuring follows PlanDataPojo's component order: amount, description, validity,
            // then last update. Reordering that class's properties changes what each row shows.
            val (rs, desc, validity, lastupdate) = pojo
            inflateData(desc, lastupdate, rs, validity)
        }

        private fun inflateData(desc: String, lastUpdate: String, rs: String, validity: String) {
            itemView.tv_offers_amount.text = "" + rs
            itemView.tv_offer_desc.text = "" + desc
            // For example, a validity of "28 days" is displayed as "Validity : 28 days".
            itemView.tv_validity.text = "Validity : $validity"
        }
    }
}
