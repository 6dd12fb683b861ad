/*
 * Shows a confirmation dialog for a mobile recharge and sends the recharge request once the user
 * confirms it. newInstance packs ten strings into the fragment's arguments, and onCreate copies
 * them back into fields. onActivityCreated displays the operator, number and amount and attaches
 * this class as the click listener for the confirm and cancel buttons. Confirm builds a JSON
 * request and passes it to execute under code 1006. The reply comes back through
 * onResponseHandler, which either opens a RechargeStatusDialog or shows the server's message as a
 * toast.
 */
package com.lorletix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lorletix.R
import com.lorletix.activity.BaseActivity
import com.brarenix.util.AppConstant

import org.json.JSONException
import org.json.JSONObject

class MobileRechargeDilaog : BaseDialogView(), View.OnClickListener {
    lateinit var mView: View
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE: Int = 1007
    var mobileNo: String = ""
    var amount: String = ""
    var operatorId: String = ""
    var ipAddress: String = ""
    var imeiID: String = ""
    var customerName: String = ""
    var userId: String = ""
    var uniqueID: String = ""
    var operatorName: String = ""
    var circle: String = ""
    /**
     * Tags the recharge call, so onResponseHandler acts only on replies that carry this code.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE: Int = 1006
    private val TAG: String = "MobileRecharge"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.mobile_recharge_dialog, container, false)
        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match newInstance: param1 is the mobile number, and so on through param10,
        // which is the circle. If there are no arguments, every field stays "".
        arguments?.let {
            mobileNo = it.getString("param1").toString()
            amount = it.getString("param2").toString()
            operatorId = it.getString("param3").toString()
            ipAddress = it.getString("param4").toString()
            imeiID = it.getString("param5").toString()
            customerName = it.getString("param6").toString()
            userId = it.getString("param7").toString()
            uniqueID = it.getString("param8").toString()
            operatorName = it.getString("param9").toString()
            circle = it.getString("param10").toString()

        }


    }

    /**
     * For example, an amount of "199" is shown as "Amount:- 199 Rs.".
     */
    private fun setData() {
        mView.findViewById<TextView>(R.id.tv_operator).text = "Operator:- "+operatorName
        mView.findViewById<TextView>(R.id.tv_mobile_no).text = "Mobile Number/ID:- "+ mobileNo
        mView.findViewById<TextView>(R.id.tv_amount).text = "Amount:- "+ amount+ " Rs."
    }

    /**
     * Runs after onCreateView, so mView has already been inflated when setData and the listener
     * setup use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
        mView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The response must be a JSON object, or this constructor throws JSONException.
        val obj = JSONObject(response)
        if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            // A status of "0" takes the success path. Any other value shows the server's "message"
            // and closes the dialog.
            if (obj.getString("status").equals("0")) {
                dismissDialog(TAG)
                val number = obj.getString("Number")
                val rechargeAmount = obj.getString("Amount")
                val status = obj.getString("RechargeStatus")
                val transactionID = obj.getString("TransactionID")
                // The operator name comes from this dialog's arguments, while the number, amount,
                // status and transaction ID come from the response.
                val dialog = RechargeStatusDialog.newInstance(transactionID, operatorName, number, rechargeAmount, status);
                dialog?.show((activity as BaseActivity).supportFragmentManager)
            } else {
                (activity as BaseActivity).showToast(obj.getString("message"))
                dismissDialog(TAG)
            }

        }
    }

    override fun onClick(v: View?) {
        // Matches the clicked view against the confirm and cancel TextViews found in the
        // fragment's view.
        if (v == view!!.findViewById<TextView>(R.id.tv_confirm)) {
            recharge()
        } else if (v == view!!.findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }
    private fun recharge() {
        // The progress indicator is shown before the request is built and sent.
        showProgress()
        val obj = JSONObject();
        try {
            obj.put("MethodName", "RechargeRequest")
            // The login credentials come from stored preferences, while the recharge details come
            // from the arguments passed in.
            obj.put("UserID", getFromPrefs(AppConstant.MOBILE))
            obj.put("Password", getFromPrefs(AppConstant.PASSWORD))
            obj.put("Number", mobileNo)
            obj.put("Amount", amount)
            obj.put("Operator", operatorId)
            obj.put("Circle", circle)
            // Bill-related fields and coupon fields are always sent empty, and the coupon amount
            // is always "0".
            obj.put("CANumber", "")
            obj.put("Cycle", "")
            obj.put("DueDate", "")
            obj.put("Account", "")
            obj.put("IPAddress", ipAddress)
            obj.put("IMEINumber", imeiID)
            obj.put("CustomerName", customerName)
            // CustomerMobile is filled with userId, which is the value passed as param7.
            obj.put("CustomerMobile", userId)
            obj.put("CoupanCodeStr", "")
            obj.put("CoupanAmount", "0")
            obj.put("PromoCode", "")
            obj.put("GUID", uniqueID)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), MOBILE_RECHARGE_REQUEST_CODE)
    }
    companion object {
        fun newInstance(
            mobileNo: String,
            amount: String,
            operatorId: String,
            ipAddress: String,
            imeiID: String,
            customerName: String,
            userId: String,
            uniqueID: String,
            operatorName: String,
            circle: String
        ): MobileRechargeDilaog {
            // The values are stored in the arguments Bundle rather than set directly on the
            // fields, and onCreate reads them back into the fields.
            val fragment = MobileRechargeDilaog()
            val args = Bundle()
            args.putString("param1", mobileNo)
            args.putString("param2", amount)
            args.putString("param3", operatorId)
            args.putString("param4", ipAddress)
            args.putString("param5", imeiID)
            args.putString("param6", customerName)
            args.putString("param7", userId)
            args.putString("param8", uniqueID)
            args.putString("param9", operatorName)
            args.putString("param10", circle)
            fragment.arguments = args
            return fragment
        }
    }

}
