/*
 * Shows beneficiaries in rows inflated from item_beneficiary, filling name, account, bank and IFSC
 * on each bind. The adapter keeps no listener of its own: it casts the row's context to
 * View.OnClickListener, so it works only inside a screen that implements that interface.
 */
package com.lorletix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorletix.R
import com.lorletix.pojo.BeneficiaryPojo

/**
 * One row per beneficiary. The row and its delete control carry the list index in the
 * R.string.transfer_position tag, and the hosting screen is their click listener.
 */
class BeneficiaryAdapter(private val list: List<BeneficiaryPojo>) : RecyclerView.Adapter<BeneficiaryAdapter.ViewHolder>() {

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_beneficiary, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun onBind(position: Int) {
            val beneficiary = list[position]
            itemView.findViewById<TextView>(R.id.tv_beneficiary_name).text = beneficiary.name
            itemView.findViewById<TextView>(R.id.tv_beneficiary_account).text = "A/C : " + beneficiary.account
            itemView.findViewById<TextView>(R.id.tv_beneficiary_bank).text = beneficiary.bank
            itemView.findViewById<TextView>(R.id.tv_beneficiary_ifsc).text = "IFSC : " + beneficiary.ifsc
            // The row and its send-OTP control get the same listener and index, so the listener
            // has to tell them apart by view id.
            for (id in intArrayOf(R.id.tv_item_layout, R.id.tv_send_otp)) {
                // Throws ClassCastException if the row's context is not a View.OnClickListener.
                itemView.findViewById<View>(id).setOnClickListener(itemView.context as View.OnClickListener)
                // The index is stored as an Int, so the listener must read it back as Int, not as
                // String.
                itemView.findViewById<View>(id).setTag(R.string.transfer_position, position)
            }
        }
    }
}
