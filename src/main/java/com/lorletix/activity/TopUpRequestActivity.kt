/*
 * Collects an amount, payment mode, reference and remark, checks them in a fixed order and posts a
 * topuprequest call through the base class's execute under its own request code. The reply comes
 * back in onResponseHandler, where its message is always toasted and a status of "0" closes the
 * screen. The balance request sent on each resume shares that handler, told apart by its code.
 */
package com.lorletix.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import com.brarenix.util.AppConstant
import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_topup_request.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks the parent account for a top-up: amount, payment mode, reference and remark.
 */
class TopUpRequestActivity : BaseActivity() {
    /**
     * Lets onResponseHandler tell this screen's reply apart from the balance reply.
     */
    private val TOPUP_REQUEST_CODE = 1035

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_request)
        setupProgressBar(progressbar)
        setHeader("Topup Request")
        // The chosen label text itself, e.g. "UPI", is sent as PaymentMode, so these strings are
        // what the server receives.
        spinner_payment_mode.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,
            arrayOf("Cash", "IMPS", "NEFT", "UPI", "Cheque"))
        tv_submit.setOnClickListener { sendTopupRequest() }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun sendTopupRequest() {
        val amount = et_amount.text.toString().trim()
        val reference = et_reference.text.toString().trim()
        val remark = et_remark.text.toString().trim()
        // Checks stop at the first failure and show one message; the connection is checked last,
        // so an offline user still sees field errors first.
        if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (amount == "0") {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (reference.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_REFERENCE_ERROR)
        } else if (remark.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_REMARK_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "topuprequest")
                // The saved mobile and password from prefs go with the request as credentials.
                jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
                jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
                jsonObject.put("Amount", amount)
                jsonObject.put("PaymentMode", spinner_payment_mode.selectedItem as String)
                jsonObject.put("ReferenceNo", reference)
                jsonObject.put("Remark", remark)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(jsonObject.toString(), TOPUP_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == TOPUP_REQUEST_CODE) {
            // The reply must be a JSON object with string message and status fields. Any status
            // other than "0" keeps the screen open with the fields filled, so the user can correct
            // them and resend.
            val jsonObject = JSONObject(response)
            showToast(jsonObject.getString("message"))
            if (jsonObject.getString("status") == "0") {
                finish()
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
