/*
 * Shows the outcome of a recharge. newInstance stores the transaction ID, operator, mobile, amount
 * and status under param1 to param5, onCreate reads them into lateinit fields, and onViewCreated
 * writes them into the layout and picks the icon. The Done button closes the dialog through
 * dismissDialog and then finishes the host activity; show puts the dialog on screen under the
 * class's TAG.
 */
package com.lorletix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentManager

import com.lorletix.R

/**
 * Dialog showing the result of a recharge.
 * Use the [RechargeStatusDialog.newInstance] factory method to create an instance.
 */
class RechargeStatusDialog : BaseDialogView() {
    /**
     * Assigned only when arguments exist; without them, onViewCreated reading any of these throws
     * UninitializedPropertyAccessException.
     */
    lateinit var transID: String
    lateinit var operator: String
    lateinit var mobile: String
    lateinit var amount: String
    lateinit var status: String
    /**
     * Passed both to show and to dismissDialog, so the same tag is used to add and to remove the
     * dialog.
     */
    private val TAG = "RechargeStatusDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            transID = arguments!!.getString("param1").toString()
            operator = arguments!!.getString("param2").toString()
            mobile = arguments!!.getString("param3").toString()
            amount = arguments!!.getString("param4").toString()
            status = arguments!!.getString("param5").toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_recharge_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the exact text "Failure" swaps in the danger icon; any other status keeps the
        // layout's default image.
        if (status == "Failure") {
            view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_danger)
        }

        view.findViewById<TextView>(R.id.tv_txn_id).text = "Transaction id : $transID"
        view.findViewById<TextView>(R.id.tv_operator).text = operator
        view.findViewById<TextView>(R.id.tv_mobile_no).text = mobile
        view.findViewById<TextView>(R.id.tv_amount).text = amount
        view.findViewById<TextView>(R.id.tv_recharge_status).text = status
        view.findViewById<TextView>(R.id.tv_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closes the dialog first, then ends the host activity, so Done also leaves the
                // screen that showed this dialog.
                dismissDialog(TAG)
                activity!!.finish()
            }
        })
    }

    /**
     * Lets callers show the dialog without supplying a tag, always using TAG.
     */
    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * The keys param1 to param5 must match those onCreate reads, or the fields receive each
         * other's values.
         */
        fun newInstance(
            txnId: String,
            operator: String,
            mobile: String,
            amount: String,
            status: String
        ): RechargeStatusDialog {
            val fragment = RechargeStatusDialog()
            val args = Bundle()
            args.putString("param1", txnId)
            args.putString("param2", operator)
            args.putString("param3", mobile)
            args.putString("param4", amount)
            args.putString("param5", status)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }

}
