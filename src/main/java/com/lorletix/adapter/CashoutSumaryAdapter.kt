/*
 * Shows cash-out records in a RecyclerView, one item_my_team card for each CashoutSummaryData.
 * RecyclerView asks getItemCount for the row count and inflates cards in onCreateViewHolder. On
 * each bind the holder first resets its text and labels in clear. Then onBind reads the record at
 * that index and inflateData writes its values into the numbered TextViews. The list is shared
 * with the caller and grows through addSummaryToList, which redraws the rows.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.CashoutSummaryData

/**
 * Rows are read from the list passed in here, and addSummaryToList appends to that same list
 * instead of a copy, so the caller's list grows with it.
 */
class CashoutSumaryAdapter(private val summaryList: MutableList<CashoutSummaryData>) : RecyclerView.Adapter<CashoutSumaryAdapter.ViewHolder>() {


    /**
     * Reads the live list size, so rows appended through addSummaryToList are counted once the
     * adapter is notified.
     */
    override fun getItemCount() = summaryList.size

    /**
     * clear() runs before onBind so a recycled row loses the previous item's values.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the view itself, while passing parent
        // still lets the card's layout params be resolved against it.
        val view = inflater.inflate(R.layout.item_my_team, parent, false)
        return ViewHolder(view)
    }

    /**
     * The parameter shadows the field, so this.summaryList is the adapter's list and summaryList
     * is the incoming batch; for example 10 rows plus a batch of 5 leaves 15 rows, with no
     * de-duplication.
     */
    internal fun addSummaryToList(summaryList: MutableList<CashoutSummaryData>) {
        this.summaryList.addAll(summaryList)
        // notifyDataSetChanged makes RecyclerView rebind every visible row, not just the appended
        // range.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Sets the value TextViews listed here to empty text and writes the fixed labels; each
         * label view tv_title_r_c heads the value view tv_r_c with the same numbers.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_1_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_1_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_7_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_7_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_8_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_8_2).text = ""

            // Labels are written on every bind, so each card shows this text whatever the layout
            // file holds.
            itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Sr."
            itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Date : "
            itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Previous Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Charge Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Beneficiary : "
            itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Account : "
            itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Mode : "
            itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "IFSC : "
            itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "Bank : "
            itemView.findViewById<TextView>(R.id.tv_title_6_2).text = "Status : "
            itemView.findViewById<TextView>(R.id.tv_title_7_1).text = "Remitter : "
            itemView.findViewById<TextView>(R.id.tv_title_7_2).text = "Sender Name : "
            itemView.findViewById<TextView>(R.id.tv_title_8_1).text = "UTR Number : "
            itemView.findViewById<TextView>(R.id.tv_title_8_2).text = "Transaction ID : "


        }

        fun onBind(position: Int) {
            // Destructuring is positional: the 33 names take component1 to component33 of
            // CashoutSummaryData in order, so reordering that class's properties would shift
            // values between same-typed variables without a compile error.
            val data: CashoutSummaryData = summaryList[position]
            val (apichargedAmt, accountNo, addDate, adminProfit, amount, balance, bankName, beneficiaryName, dtProfit, failedDate, index, ifscCode, ipayid, isFailed, isPending, isSuccess, mdProfit, memberchargeAmt, modeofPayment, msrNo, pendingDate, previousBalance, rtProfit, receiptLink, remitterMobile, remitterName, requestAmount, status, statusCode, successDate, totalAmt, transactionId, txnStatus) = data
            // inflateData's parameters repeat the same order and types, so this call, that
            // signature and the data class must change together.
            inflateData(apichargedAmt, accountNo, addDate, adminProfit, amount, balance, bankName, beneficiaryName, dtProfit, failedDate, index, ifscCode, ipayid, isFailed, isPending, isSuccess, mdProfit, memberchargeAmt, modeofPayment, msrNo, pendingDate, previousBalance, rtProfit, receiptLink, remitterMobile, remitterName, requestAmount, status, statusCode, successDate, totalAmt, transactionId, txnStatus)

        }

        private fun inflateData(
            apichargedAmt: Double,
            accountNo: String,
            addDate: String,
            adminProfit: Double,
            amount: Double,
            balance: Double,
            bankName: String,
            beneficiaryName: String,
            dtProfit: Double,
            failedDate: Any,
            index: Int,
            ifscCode: String,
            ipayid: String,
            isFailed: Boolean,
            isPending: Boolean,
            isSuccess: Boolean,
            mdProfit: Double,
            memberchargeAmt: Double,
            modeofPayment: String,
            msrNo: Int,
            pendingDate: String,
            previousBalance: Double,
            rtProfit: Double,
            receiptLink: String,
            remitterMobile: String,
            remitterName: String,
            requestAmount: Double,
            status: String,
            statusCode: String,
            successDate: String,
            totalAmt: Double,
            transactionId: String,
            txnStatus: String
        ) {
            // position is the ViewHolder's own position property, since inflateData has no
            // parameter of that name; adding 1 makes the Sr. number start at 1, so the record at
            // index 4 shows 5.
            itemView.findViewById<TextView>(R.id.tv_1_1).text = "${position + 1}"
            itemView.findViewById<TextView>(R.id.tv_1_2).text = addDate
            // Doubles go through string templates with no formatting, so 1500.0 shows as "1500.0".
            itemView.findViewById<TextView>(R.id.tv_2_1).text = "$previousBalance"
            itemView.findViewById<TextView>(R.id.tv_2_2).text = "$amount"
            itemView.findViewById<TextView>(R.id.tv_3_1).text = "$memberchargeAmt"
            itemView.findViewById<TextView>(R.id.tv_3_2).text = "$balance"
            itemView.findViewById<TextView>(R.id.tv_4_1).text = "$beneficiaryName"
            itemView.findViewById<TextView>(R.id.tv_4_2).text = "$accountNo"
            itemView.findViewById<TextView>(R.id.tv_5_1).text = "$modeofPayment"
            itemView.findViewById<TextView>(R.id.tv_5_2).text = "$ifscCode"
            itemView.findViewById<TextView>(R.id.tv_6_1).text = "$bankName"
            // The Status label shows txnStatus rather than status or statusCode; below,
            // remitterMobile fills the Remitter row and ipayid the UTR Number row.
            itemView.findViewById<TextView>(R.id.tv_6_2).text = "$txnStatus"
            itemView.findViewById<TextView>(R.id.tv_7_1).text = "$remitterMobile"
            itemView.findViewById<TextView>(R.id.tv_7_2).text = "$remitterName"
            itemView.findViewById<TextView>(R.id.tv_8_1).text = "$ipayid"
            itemView.findViewById<TextView>(R.id.tv_8_2).text = "$transactionId"
        }
    }

}
