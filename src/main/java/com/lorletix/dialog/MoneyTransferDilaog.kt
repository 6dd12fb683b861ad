/*
 * Shows a confirmation dialog for a money transfer and, on confirm, sends the transfer request.
 * newInstance packs the eleven transfer values into arguments under keys param1 to param11,
 * onCreate reads them back into the fields, and onActivityCreated fills the summary labels and
 * wires the confirm and cancel buttons. Confirm builds a JSON request from the fields plus values
 * read through getFromPrefs and hands it to execute with request code 1007. onResponseHandler acts
 * only on that code, reads status and message, and shows the message in a separate non-cancelable
 * dialog.
 */
package com.lorletix.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.lorletix.R
import com.brarenix.util.AppConstant

import org.json.JSONException
import org.json.JSONObject

/**
 * Dialog that asks the user to confirm a money transfer.
 * Use the [MoneyTransferDilaog.newInstance] factory method to
 * create an instance of this dialog.
 */
class MoneyTransferDilaog() : BaseDialogView(), View.OnClickListener {


    /**
     * Tags the transfer request so onResponseHandler can tell its reply apart from replies
     * carrying other request codes.
     */
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007

    /**
     * Assigned in onCreateView; setData and the click wiring read it, so they must run after the
     * layout is inflated.
     */
    lateinit var mView: View

    /**
     * Each of these stays empty when the dialog is built without arguments; otherwise onCreate
     * overwrites it from the matching paramN key.
     */
    var remitterMobile = ""
    var mobile = ""
    var bankId = ""
    var paymentMode = ""
    var accountNumber = ""
    var ifsc = ""
    var beneficiaryName = ""
    var amount = ""
    var confirmAmount = ""
    var totalPayAmount = ""
    var bID = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dialog_money_transfer, container, false)
        return mView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // getString yields null for a missing key, and toString on that null gives the text
            // "null", so a missing argument becomes "null" rather than empty.
            remitterMobile = arguments!!.getString("param1").toString()
            mobile = arguments!!.getString("param2").toString()
            bankId = arguments!!.getString("param3").toString()
            paymentMode = arguments!!.getString("param4").toString()
            accountNumber = arguments!!.getString("param5").toString()
            ifsc = arguments!!.getString("param6").toString()
            beneficiaryName = arguments!!.getString("param7").toString()
            amount = arguments!!.getString("param8").toString()
            confirmAmount = arguments!!.getString("param9").toString()
            totalPayAmount = arguments!!.getString("param10").toString()
            bID = arguments!!.getString("param11").toString()

        }
    }

    /**
     * Shows the five values the user checks before confirming; confirmAmount, totalPayAmount and
     * the IDs are sent in the request but not displayed.
     */
    private fun setData() {
        val tvName: TextView = mView.findViewById(R.id.tv_name)
        tvName.text = "Name:- $beneficiaryName"

        val tvAccount: TextView = mView.findViewById(R.id.tv_account)
        tvAccount.text = "Account Number:- $accountNumber"

        val tvIfsc: TextView = mView.findViewById(R.id.tv_ifsc)
        tvIfsc.text = "IFSC:- $ifsc"

        val tvAmount: TextView = mView.findViewById(R.id.tv_amount)
        tvAmount.text = "Amount:- $amount"

        val tvTransferType: TextView = mView.findViewById(R.id.tv_transfer_type)
        tvTransferType.text = "Transfer Type:- $paymentMode"
    }

    /**
     * Runs after onCreateView, so mView is already initialized when setData reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
        mView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    companion object {
        /**
         * The keys param1 to param11 must match the ones onCreate reads, since swapping two keys
         * on one side swaps the fields.
         */
        fun newInstance(
            remitterMobile: String, mobile: String, bankId: String,
            paymentMode: String, accountNumber: String, ifsc: String
            , beneficiaryName: String, amount: String, confirmAmount: String
            , totalPayAmount: String, bID: String
        ): MoneyTransferDilaog {
            val fragment = MoneyTransferDilaog()
            val args = Bundle()
            args.putString("param1", remitterMobile)
            args.putString("param2", mobile)
            args.putString("param3", bankId)
            args.putString("param4", paymentMode)
            args.putString("param5", accountNumber)
            args.putString("param6", ifsc)
            args.putString("param7", beneficiaryName)
            args.putString("param8", amount)
            args.putString("param9", confirmAmount)
            args.putString("param10", totalPayAmount)
            args.putString("param11", bID)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject = JSONObject(response)

        // Replies tagged with any other request code are ignored.
        if (requestCode == FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE) {
            // Status "0" counts as success: progress is hidden and this dialog closed. Any other
            // status shows the message but leaves progress shown and this dialog open. getString
            // throws JSONException if "status" or "message" is absent.
            if (jsonObject.getString("status") == "0") {
                val successmsg = jsonObject.getString("message")
                displayTransactionSuccessfullDialog(successmsg)
                hideProgress()
                dismiss()
            } else {
                val successmsg = jsonObject.getString("message")
                displayTransactionSuccessfullDialog(successmsg)
            }
        }
    }


    override fun onClick(v: View?) {
        // Compares the clicked view with the two buttons found again in the fragment's current
        // view, which must still exist when the click arrives.
        if (v == view!!.findViewById<TextView>(R.id.tv_confirm)) {
            transfer()
        } else if (v == view!!.findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    /**
     * Progress is shown here, and hideProgress is called only from the success branch of
     * onResponseHandler.
     */
    private fun transfer() {
        showProgress()

        val jsonObject = JSONObject()
        // Every value put here is a String; if a put did throw, the trace is printed and the
        // request is still sent with the keys added so far.
        try {
            jsonObject.put("MethodName", "fundtransfer")
            jsonObject.put("UserID", getFromPrefs(AppConstant.USER_ID))
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
            jsonObject.put("RMoboile", remitterMobile)
            jsonObject.put("BMobile", mobile)
            jsonObject.put("BBank", bankId)
            jsonObject.put("Mode", paymentMode)
            jsonObject.put("BAccountNO", accountNumber)
            jsonObject.put("BIFSC", ifsc)
            jsonObject.put("BName", beneficiaryName)
            jsonObject.put("Amount", amount)
            jsonObject.put("ConfirmAmount", confirmAmount)
            jsonObject.put("Totalpayamount", totalPayAmount)
            jsonObject.put("BID", bID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonString = jsonObject.toString()
        execute(jsonString,FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE)
    }

    fun displayTransactionSuccessfullDialog(msg: String) {
        // Built on the host activity rather than on this fragment, so the message stays visible
        // after dismiss() closes the transfer dialog on success.
        val dialog = Dialog(activity!!, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        // Back and outside touches cannot close it; only the btn_yes_exit_LL button does.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val tvMessage = dialog.findViewById<TextView>(R.id.text_exit)
        tvMessage.text = msg
        dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

}
