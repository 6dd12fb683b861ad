/*
 * Binds a list of top-up and transfer records to a RecyclerView, where a null entry in the list
 * stands for a loading row at that position. getItemViewType picks the row kind from whether the
 * entry is null, and onCreateViewHolder inflates the matching layout. onBindViewHolder then clears
 * and fills item rows, while loading rows are left as inflated. The list is read-only here, so the
 * caller owns the data and any notification of change.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.TopupTransferHistoryDetail

class TopupTransferHistoryAdapter(private val list: List<TopupTransferHistoryDetail?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row type for non-null entries; onCreateViewHolder treats every view type other than this one
     * as a loading row.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1


    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry at any position becomes a spinner row, so nulls may appear anywhere in the
        // list, not just at the end.
        return if (list[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.clear()
            holder.onBind(position)
        } else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topup_transfer_history, parent, false)
            return ViewHolder(view)
        }

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
        return LoadingViewHolder(view)

    }

    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {}

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_trans_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_amount).text = ""
            itemView.findViewById<TextView>(R.id.tv_trans_date).text = ""
        }

        fun onBind(position: Int) {
            // The non-null assertion holds because null entries are routed to LoadingViewHolder by
            // getItemViewType and never reach this holder.
            val detail = list[position]!!
            inflateData(detail.balance, detail.date,
                    detail.factor,
                    detail.memberid,
                    detail.name,
                    detail.narration,
                    detail.topUpAmount,
                    detail.transactionID)
        }

        private fun inflateData(balance: Double,
                                date: String,
                                factor: String,
                                memberid: String,
                                name: String,
                                narration: String,
                                topUpAmount: Double,
                                transactionID: String) {
            itemView.findViewById<TextView>(R.id.tv_trans_id).text = "Member ID: $memberid"
            itemView.findViewById<TextView>(R.id.tv_trans_name).text = "NAME : $name"
            // The amount uses Double's default text with no space before the suffix, so 500.0
            // shows as "Amount : 500.0Rs.".
            itemView.findViewById<TextView>(R.id.tv_trans_amount).text = "Amount : " + topUpAmount + "Rs."
            itemView.findViewById<TextView>(R.id.tv_trans_date).text = "Date : $date"
            itemView.findViewById<TextView>(R.id.tv_narration).text = "Narration : $narration"
            // Only the exact string "Dr" turns the amount red; any other factor, including an
            // empty one, turns it green.
            if (factor == "Dr") {
                itemView.findViewById<TextView>(R.id.tv_trans_amount).setTextColor(itemView.context.resources.getColor(R.color.red))
            } else {
                itemView.findViewById<TextView>(R.id.tv_trans_amount).setTextColor(itemView.context.resources.getColor(R.color.green))
            }
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar

        init {
            // The layout item_loading must contain a view with id progressBar, or this lookup
            // fails when the holder is created.
            progressBar = itemView.findViewById(R.id.progressBar)
        }
    }
}
