/*
 * Lists offers as cards showing a description and an amount followed by the R.string.Rs text.
 * addOffersToList appends records and redraws the list. Each card sends its clicks to the hosting
 * context, with the offer amount stored under the R.string.offer_amount tag.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.OffersRecordList
import kotlinx.android.synthetic.main.item_offers.view.*

class OffersAdapter(private val list: MutableList<OffersRecordList>) :
    RecyclerView.Adapter<OffersAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Blanking both texts first keeps a recycled card from showing the previous offer.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offers, parent, false)
        return ViewHolder(view)
    }

    internal fun addOffersToList(list: List<OffersRecordList>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.tv_offer_desc.text = ""
            itemView.tv_offers_amount.text = ""
        }

        fun onBind(position: Int) {

            val offersRecordList = list[position]

            // Destructuring takes OffersRecordList's component1 and component2 in declaration
            // order. Reordering that class's properties would swap the description and the amount
            // here.
            val (desc, offerAmount) = offersRecordList

            inflateData(desc, offerAmount)

            // The hosting context must implement View.OnClickListener, otherwise this cast throws
            // a ClassCastException.
            itemView.card_offer.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.card_offer.setTag(R.string.offer_amount, offerAmount)
        }

        private fun inflateData(desc: String, rs: String) {
            // For example, an amount of "199" is shown as "199 " followed by the R.string.Rs text.
            itemView.tv_offers_amount.text = "$rs "+itemView.context.getString(R.string.Rs)
            itemView.tv_offer_desc.text = "" + desc
        }
    }
}
