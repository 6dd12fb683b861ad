/*
 * Validates name, address and pincode in that order and posts a cashoutregistration request
 * through BaseActivity.execute. Its reply returns to onResponseHandler under the screen's own
 * request code. The reply's message is always shown, and status "0" closes the screen; the header
 * balance is requested again on every resume.
 */
package com.lorletix.activity

import android.os.Bundle
import com.brarenix.util.AppConstant
import com.lorletix.R
import com.lorletix.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_cashout_registration.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers the signed-in agent for money transfer, then returns to the remitter lookup.
 */
class CashoutRegistrationActivity : BaseActivity() {
    /**
     * Differs from GET_BALANCE_REQUEST_CODE, which is how onResponseHandler tells the two replies
     * apart.
     */
    private val CASHOUT_REGISTRATION_REQUEST_CODE = 1038

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_registration)
        setupProgressBar(progressbar)
        setHeader("Money Transfer Registration")
        tv_submit.setOnClickListener { register() }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    private fun register() {
        val name = et_name.text.toString().trim()
        val address = et_address.text.toString().trim()
        val pincode = et_pincode.text.toString().trim()
        // Fields are trimmed first, so one holding only spaces counts as empty; only the first
        // missing field is reported.
        if (name.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_NAME_ERROR)
        } else if (address.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
        } else if (pincode.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PINCODE_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Touches stay blocked until execute hides the progress bar, so Submit cannot be sent
            // twice while a request runs.
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "cashoutregistration")
                // This request identifies the account by USER_ID, whereas refreshBalance sends
                // MOBILE.
                jsonObject.put("UserID", getFromPrefs(AppConstant.USER_ID))
                jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
                jsonObject.put("Name", name)
                jsonObject.put("Address", address)
                jsonObject.put("Pincode", pincode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(jsonObject.toString(), CASHOUT_REGISTRATION_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == CASHOUT_REGISTRATION_REQUEST_CODE) {
            // The reply is one JSON object, not the array the balance reply is; a missing status
            // or message throws JSONException.
            val jsonObject = JSONObject(response)
            showToast(jsonObject.getString("message"))
            if (jsonObject.getString("status") == "0") {
                finish()
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    /**
     * Left empty: execute has already hidden the progress bar, so a failed request only leaves the
     * form as it was.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
