/*
 * Shows earning records as rows of date, sales and charges. addEarningToList appends records to
 * the list. Each bound row sends its clicks to the hosting context and stores the record's date as
 * a view tag.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.EarningPojo
import kotlinx.android.synthetic.main.item_earnings.view.*

class EarningAdapter(private val list: MutableList<EarningPojo>) : RecyclerView.Adapter<EarningAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clearing before binding means a recycled row never keeps the previous record's text.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_earnings, parent, false)
        return ViewHolder(view)
    }

    // Appends rather than replaces, so passing the same records twice lists them twice.
    // notifyDataSetChanged then redraws every row.
    internal fun addEarningToList(list: List<EarningPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.tv_date.text = ""
            itemView.tv_sales.text = ""
            itemView.tv_charges.text = ""
        }

        fun onBind(position: Int) {
            val date = list[position].date
            val sales = list[position].sales
            val charges = list[position].charges

            inflateData(date, sales, charges)
            setItemClickListener(date)
        }

        private fun setItemClickListener(date: String) {
            // The hosting context must implement View.OnClickListener, or this cast throws a
            // ClassCastException. The click handler can read the date back from the
            // R.string.earning tag.
            itemView.rl_earn_item.setOnClickListener(itemView.context as View.OnClickListener)
            itemView.rl_earn_item.setTag(R.string.earning,date)
        }

        private fun inflateData(date: String, sale: String, charges: String) {
            itemView.tv_date.text = date
            itemView.tv_sales.text = sale
            itemView.tv_charges.text = charges

            // Rows alternate by position: grey_200 first, then white.
            if (adapterPosition % 2 == 1){
                itemView.rl_earn_item.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.white))
            }else{
                itemView.rl_earn_item.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.grey_200))
            }

        }
    }
}
