/*
 * Shows operator rows in a RecyclerView and narrows them by a name search. The adapter keeps the
 * full list and a filtered list, and every count and bind reads the filtered one. The Filter
 * builds a new match list off the main thread, then swaps it in and refreshes all rows. Each bound
 * row gets the hosting context as its click listener and carries the operator id, service type,
 * name and logo in view tags for that listener to read.
 */
package com.prinevel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.lorletix.R
import com.lorletix.pojo.OperatorPojo
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import kotlinx.android.synthetic.main.item_operator2.view.*

class OperatorAdapter2(
        private val list: List<OperatorPojo>,
        private val serviceType: String) : RecyclerView.Adapter<OperatorAdapter2.ViewHolder>(), Filterable
{
    // Starts as the full list and is replaced only in publishResults, so adapter positions always
    // index this list, never list.
    private var filteredOperatorList: List<OperatorPojo> = list

    override fun getItemCount() = filteredOperatorList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // Blanks the recycled row first so an earlier operator's icon and title don't linger while
        // the new image loads.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_operator2,parent,false))

    override fun getFilter(): Filter {
        return object : Filter()
        {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults
            {
                val charString = charSequence.toString()
                val result: List<OperatorPojo>
                // An empty query restores the full list; otherwise the match is a case-insensitive
                // substring test on the name, so the query "ab" keeps a row named "CABLE".
                if (charString.isEmpty())
                {
                    result = list
                 } else
                {
                    val filteredList = ArrayList<OperatorPojo>()
                    for (row in list)
                    {
                        if (row.operatorName!!.toLowerCase().contains(charString.toLowerCase()) )
                        {
                            filteredList.add(row)
                        }
                    }
                    result = filteredList
                }
                val filterResults = Filter.FilterResults()
                filterResults.values = result
                return filterResults
            }

            /**
             * Runs on the main thread and redraws every row, because any position may now hold a
             * different operator.
             */
            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults)
            {
                filteredOperatorList = filterResults.values as ArrayList<OperatorPojo>
                notifyDataSetChanged()
            }
        }
    }

    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view)
    {
        fun clear() {
            itemView.iv_operator_icon.setImageDrawable(null)
            itemView.tv_operator_title.text = ""
        }

        fun onBind(position: Int) {
            val operator      = filteredOperatorList[position].operatorName
            val operatorLogo = filteredOperatorList[position].operatorlogo
            val operatorId    = filteredOperatorList[position].operatorID.toString()

            inflateData(operator,operatorLogo)
            setItemClickListener(operatorId,operator,operatorLogo)
        }


        private fun setItemClickListener(operatorId: String, name: String?, image: String?)
        {
            // The hosting context must implement View.OnClickListener or this cast throws; that
            // shared listener tells rows apart only through the tags set below.
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)

            // Tags are keyed by string resource ids so several values fit on one view; serviceType
            // is the same for every row of this adapter.
            itemView.ll_list_item.setTag(R.string.operator,operatorId)
            itemView.ll_list_item.setTag(R.string.service_type,serviceType)
            itemView.ll_list_item.setTag(R.string.operator_name,name)
            itemView.ll_list_item.setTag(R.string.operator_image,image)

        }

        private fun inflateData(name: String?, image: String?)
        {
            itemView.tv_operator_title.text = name
            // The logo value is appended to the AppConstant.image_url prefix, so it must be a path
            // relative to that prefix.
            itemView.iv_operator_icon.loadImage(AppConstant.image_url + image)
        }
    }

}
