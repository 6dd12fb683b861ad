/*
 * Validates a mobile number and amount, then sends a topuptransfer call under its own request code
 * with the saved credentials. When the reply arrives its message is toasted, and status "0" clears
 * both fields and asks for the balance again so the new figure shows. The balance reply, also
 * requested on every resume, goes through the same handler.
 */
package com.lorletix.activity

import android.os.Bundle
import com.brarenix.util.AppConstant
import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_topup_transfer.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Moves balance to a downline member, found by mobile number.
 */
class TopupTransferActivity : BaseActivity() {
    private val TOPUP_TRANSFER_REQUEST_CODE = 1037

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer)
        setupProgressBar(progressbar)
        setHeader("Topup Transfer")
        tv_submit.setOnClickListener { transfer() }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun transfer() {
        val mobile = et_mobile.text.toString().trim()
        val amount = et_amount.text.toString().trim()
        if (mobile.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (amount == "0") {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "topuptransfer")
                jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
                jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
                jsonObject.put("Mobile", mobile)
                jsonObject.put("Amount", amount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The screen stays open after sending, so further transfers can follow without leaving
            // it.
            execute(jsonObject.toString(), TOPUP_TRANSFER_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            showToast(jsonObject.getString("message"))
            // The fields are cleared and the balance is refreshed only on status "0"; after a
            // failed transfer the typed values stay.
            if (jsonObject.getString("status") == "0") {
                et_mobile.setText("")
                et_amount.setText("")
                refreshBalance()
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
