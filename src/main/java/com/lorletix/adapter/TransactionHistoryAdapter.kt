/*
 * Shows recharge transaction history in a RecyclerView and lets the user raise a complaint on a
 * transaction. Each row is cleared and then filled by its holder, which sets the status and
 * dispute icons, the operator logo and a complaint click handler. addHistoryToList appends further
 * records to the shared mutable list and redraws every row. Opening the complaint dialog depends
 * on ctx being an AppCompatActivity.
 */
package com.lorletix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.dialog.ComplaintDialog
import com.lorletix.pojo.TransactionHistoryList
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage

/**
 * The list is appended to in place by addHistoryToList, so the caller's list object changes as
 * well.
 */
class TransactionHistoryAdapter(internal val ctx: Context?, private val list: MutableList<TransactionHistoryList>) : RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trans_history, parent, false)
        return ViewHolder(view)
    }

    /**
     * notifyDataSetChanged redraws every row, not only the appended ones, so earlier rows are
     * bound again.
     */
    internal fun addHistoryToList(list: List<TransactionHistoryList>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {


        /**
         * Resets text and the icons so a recycled holder does not show the earlier row while the
         * new one binds.
         */
        fun clear() {
            for (icon in arrayOf(R.id.iv_success, R.id.iv_alert, R.id.iv_complaint, R.id.iv_complaint_success)) {
                itemView.findViewById<ImageView>(icon).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.tv_no).text = ""
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_time).text = ""
            itemView.findViewById<TextView>(R.id.tv_amount).text = ""
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).setImageDrawable(null)
        }

        fun onBind(position: Int) {
            val item = list[position]
            inflateData(item.date, item.disputeRemark, item.disputeStatus, item.mobileNo, item.operator,
                    item.rechargeAmount, item.serviceType, item.status, item.time, item.transID)
            // The listener captures this row's ids, so it must be set again on each bind because
            // holders are recycled.
            setItemClickListener(item.transID, item.mobileNo)
        }

        private fun setItemClickListener(txnId: String?, no: String?) {
            // The item view's context must implement View.OnClickListener or this cast throws; the
            // listener set here is replaced by the one set below.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setOnClickListener(itemView.context as View.OnClickListener)
            // The transaction id and mobile number are stored as tags keyed by string resource
            // ids, alongside the listener.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.complaint, txnId)
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.mobile, no)
            itemView.findViewById<ImageView>(R.id.iv_complaint).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Both ids must be non-null and ctx must be an AppCompatActivity when the icon
                    // is tapped, or the tap throws.
                    val dialog = ComplaintDialog.newInstance(txnId!!, no!!)
                    dialog?.show((ctx as AppCompatActivity).supportFragmentManager)
                }
            })
        }

        private fun inflateData(date: String?, disputeRemark: String?, disputeStatus: String?, mobileNo: String?,
                                operator: String?, rechargeAmount: Double, serviceType: String, status: String?,
                                time: String?, transID: String?) {
            itemView.findViewById<TextView>(R.id.tv_no).text = "Mobile No. : " + mobileNo
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = "TxnId : " + transID
            // String concatenation turns a null date or time into the text "null", so a missing
            // time shows as the date followed by " null".
            val dateTime = date + " " + time
            itemView.findViewById<TextView>(R.id.tv_time).text = dateTime
            itemView.findViewById<TextView>(R.id.tv_amount).text = "Rs. " + rechargeAmount

            // Only a Success row can offer a complaint. NoComplaints shows the complaint icon,
            // Requested and Under Process show the alert, and Reported shows the resolved icon.
            // Failed shows the alert, Pending reuses the success icon, and any other status shows
            // no icon.
            if (status == "Success") {
                itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.VISIBLE
                if (disputeStatus == "NoComplaints") {
                    itemView.findViewById<ImageView>(R.id.iv_complaint).visibility = View.VISIBLE
                } else if (disputeStatus == "Requested") {
                    itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
                } else if (disputeStatus == "Reported") {
                    itemView.findViewById<ImageView>(R.id.iv_complaint_success).visibility = View.VISIBLE
                } else if (disputeStatus == "Under Process") {
                    itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
                }
            } else if (status == "Failed") {
                itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
            } else if (status == "Pending") {
                itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tv_status).text = "Status : " + status
            // The logo URL is AppConstant.image_url with the operator name appended, so a null
            // operator appends "null".
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).loadImage(AppConstant.image_url + operator)
        }
    }
}
