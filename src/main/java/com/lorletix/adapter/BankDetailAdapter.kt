/*
 * Binds a fixed list of the parent's bank details to RecyclerView rows inflated from
 * item_bank_detail. On each bind a ViewHolder reads its entry by position and fills eight text
 * views, putting a label before every value except the description.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.ParentBankDetailPojo

/**
 * Lists the parent's bank accounts, one card each.
 */
class BankDetailAdapter(private val list: List<ParentBankDetailPojo>) : RecyclerView.Adapter<BankDetailAdapter.ViewHolder>() {

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_detail, parent, false)
        return ViewHolder(view)
    }

    /**
     * Views are looked up again on every bind instead of being cached, so the holder keeps no
     * state beyond its itemView.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(position: Int) {
            // Destructuring follows ParentBankDetailPojo's component order; if its properties are
            // reordered and the types still match, values land in the wrong views without a
            // compile error.
            val (holderName, accountNumber, accountType, bankName, bankBranch, description, email, ifsc) = list[position]
            itemView.findViewById<TextView>(R.id.tv_account_holder).text = "Account Holder : $holderName"
            itemView.findViewById<TextView>(R.id.tv_account_number).text = "Account Number : $accountNumber"
            itemView.findViewById<TextView>(R.id.tv_account_type).text = "Account Type : $accountType"
            itemView.findViewById<TextView>(R.id.tv_bank_name).text = "Bank : $bankName"
            itemView.findViewById<TextView>(R.id.tv_bank_branch).text = "Branch : $bankBranch"
            // The description is shown as it is, with no label.
            itemView.findViewById<TextView>(R.id.tv_bank_description).text = description
            itemView.findViewById<TextView>(R.id.tv_email).text = "Email : $email"
            itemView.findViewById<TextView>(R.id.tv_ifsc).text = "IFSC : $ifsc"
        }
    }
}
