/*
 * Lists discount rows in a RecyclerView, one item_discount_structure view for each
 * DiscountStructurePojo, showing its operatorName and discount. Binding clears both TextViews,
 * then fills them from the record at the bound index. addHistoryToList appends to the same list
 * the caller passed in, not a copy, and redraws every row.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.DiscountStructurePojo

class DiscountHistoryAdapter(private val list: MutableList<DiscountStructurePojo>) :
    RecyclerView.Adapter<DiscountHistoryAdapter.ViewHolder>() {


    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_discount_structure, parent, false)
        return ViewHolder(view)
    }

    /**
     * this.list is the adapter's list and list is the incoming batch; duplicates are kept.
     */
    internal fun addHistoryToList(list: MutableList<DiscountStructurePojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_operator_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text = ""

        }

        fun onBind(position: Int) {
            inflateData(
                list[position].operatorName,
                list[position].discount
            )
        }

        private fun inflateData(
            operator: String,
            discount: String
        ) {
            // Both strings are shown exactly as stored, with no formatting.
            itemView.findViewById<TextView>(R.id.tv_operator_name).text = operator
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text = discount
        }
    }

}
