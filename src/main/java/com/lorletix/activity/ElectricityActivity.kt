/*
 * Runs an electricity bill payment screen. It reads the operator from the launching intent, shows
 * the wallet balance, looks up the bill amount for a typed consumer number and opens a
 * confirmation dialog to pay. Typing in the consumer-number field schedules a delayed check, and
 * that check sends a fetch-bill request. A successful reply fills the amount field and sets
 * circle, which the pay button needs before it opens the dialog. Every server reply comes in
 * through onResponseHandler, which routes it by request code.
 */
package com.lorletix.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.lorletix.R
import com.lorletix.dialog.MobileRechargeDilaog
import com.lorletix.pojo.FetchBillAmountModel
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.util.UUID
import kotlinx.android.synthetic.main.activity_electricity.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ElectricityActivity : BaseActivity() {
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * These codes tag each execute call so onResponseHandler can tell the replies apart, so they
     * must stay distinct from each other and from GET_BALANCE_REQUEST_CODE.
     */
    private val ELECTRICITY_RECHARGE_REQUEST_CODE = 1008
    private val FETCH_BILL_AMOUNT_CODE = 1009

    private val TAG = ElectricityActivity::class.java.simpleName
    var handler = Handler()
    var delay: Long = 1000 //1 seconds after user stops typing
    var last_text_edit: Long = 0
    /**
     * Stays empty until a bill fetch succeeds, and the pay button rejects the form while it is
     * empty, so a bill lookup must come before payment.
     */
    var circle = ""
    private val input_finish_checker = object : Runnable {
        override fun run() {
            // The check passes once the time is at least delay minus 500 ms past the last edit.
            // For example, with an edit at 10000 the post runs near 11000, and 11000 > 10500, so
            // the fetch fires.
            if (System.currentTimeMillis() > last_text_edit + delay - 500) {
                fetchBillRequest()
            }
        }
    }

    /**
     * Balance and payment replies are JSON arrays whose objects use status "0" for success and
     * otherwise carry a message to show.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonObject = JSONArray(response).getJSONObject(0)
            if (jsonObject.getString("status") == "0") {
                val balance = jsonObject.optString("Balance")
                tv_balance.text = resources.getString(R.string.Rs)+balance
            } else {
                val message = jsonObject.getString("message")
                showToast(message)
            }
        } else if (requestCode == ELECTRICITY_RECHARGE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            // Every element of the payment reply is handled in turn, and the first success closes
            // the screen.
            for (i in 0 until jsonArray.length()) {
                val jsonObject1 = jsonArray.getJSONObject(i)
                if (jsonObject1.getString("status") == "0") {
                    Toast.makeText(this, jsonObject1.getString("message"), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val message = jsonObject1.getString("message")
                    showToast(message)
                }
            }
        } else if (requestCode == FETCH_BILL_AMOUNT_CODE) {
            fetchBillResponse(response)
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity)
        val pb = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb)
        // The !! makes the activity throw at start if any of these four extras is missing.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!


        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Electricity Bill Payment")
        iv_operator_logo.loadImage(AppConstant.image_url + operatorImage)
        tv_operator_name.text = operatorName
        // Each tap flips info_layout between GONE and VISIBLE and swaps the arrow icon to match.
        this.more_option.setOnClickListener { v ->
            if (this.info_layout.visibility == View.GONE) {
                this.arrow_layout.setImageResource(R.drawable.ic_up_arrow)
                this.info_layout.visibility = View.VISIBLE
            } else {
                this.arrow_layout.setImageResource(R.drawable.ic_down_arrow)
                this.info_layout.visibility = View.GONE
            }
        }
    }

    private fun setListener() {
        btn_recharge.setOnClickListener {

            val isInternetPresent = ConnectionDetector.isConnected(this)
            val mobileNumber = getFromPrefs(AppConstant.MOBILE)
            val password = getFromPrefs(AppConstant.PASSWORD)


            val customerName = et_cus_name.text.toString()
            val name = customerName.trim { it <= ' ' }

            val customerMobile = et_cus_mobile.text.toString()
            val cusMobile = customerMobile.trim { it <= ' ' }

            val txId = UUID.randomUUID().toString()
            val imeiNumber = getFromPrefs(AppConstant.IMEIid)
            val ipAddress = getFromPrefs(AppConstant.IPADDRESS)

            val consumerNumber = et_customer_acc_number.text.toString()
            val accountNumber = consumerNumber.trim { it <= ' ' }

            val billingUnit = et_billing_unit.text.toString()
            val bUNit = billingUnit.trim { it <= ' ' }

            val processingCycle = et_processing_cycle.text.toString()
            val pCycle = processingCycle.trim { it <= ' ' }

            val rechargeAmount = et_bill_amount.text.toString()
            val amount = rechargeAmount.trim { it <= ' ' }


            // The checks run in order and only the first failing one shows its message, so an
            // empty consumer number is reported before an empty amount. Only the exact text "0"
            // trips the zero-amount check.
            if (accountNumber.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)
            } else if (accountNumber.length == 0) {
                showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
            } else if (amount.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            } else if (amount == "0") {
                showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            } else if (circle.isEmpty()) {
                showValidationMessage(AppConstant.CIRCLE_ERROR)
            } else if (!isInternetPresent) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                // The dialog gets a fresh random UUID as the transaction id on every tap, together
                // with the trimmed consumer number and amount.
                MobileRechargeDilaog.newInstance(accountNumber, amount, operatorId, ipAddress, imeiNumber, name, mobileNumber, txId, operatorName, "")?.show(supportFragmentManager, "MobileRecharge")

            }
        }


        // Together, onTextChanged and afterTextChanged debounce typing so the bill is fetched only
        // after a pause.
        et_customer_acc_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //avoid triggering event when text is empty
                if (s!!.length > 0) {
                    last_text_edit = System.currentTimeMillis()
                    // Each edit posts another check that runs delay ms later.
                    handler.postDelayed(input_finish_checker, delay)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Removing the pending check on every change cancels the one posted by the
                // previous keystroke, so typing "1234" quickly leaves only the check from the last
                // key.
                handler.removeCallbacks(input_finish_checker)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    override fun onResume() {
        // The balance is refreshed each time the screen comes back to the foreground.
        refreshBalance()
        super.onResume()
    }

    private fun fetchBillRequest() {
        val isInternetPresent = ConnectionDetector.isConnected(applicationContext)
        val mobileNumber = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val customerNumber = et_customer_acc_number.text.toString()
        val cusNumber = customerNumber.trim { it <= ' ' }

        // This runs from the debounce check, so a validation message can appear without a tap.
        if (TextUtils.isEmpty(cusNumber)) {
            showValidationMessage(AppConstant.CA_NUMBER_CAN_NOT_BE_EMPTY)
        } else if (!isInternetPresent) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The progress indicator shown here is hidden in fetchBillResponse once the reply
            // arrives.
            showProgress()
            val requestObject = JSONObject()

            try {
                requestObject.put("MethodName", "fetchbillamount")
                requestObject.put("userId", mobileNumber)
                requestObject.put("password", password)
                requestObject.put("caNumber", cusNumber)
                requestObject.put("operatorId", operatorId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = requestObject.toString()
            // The reply returns through onResponseHandler with FETCH_BILL_AMOUNT_CODE and is
            // passed on to fetchBillResponse.
            execute(request, FETCH_BILL_AMOUNT_CODE)
        }
    }

    private fun fetchBillResponse(response: String) {
        // Gson maps the reply onto FetchBillAmountModel, and its status field decides the outcome.
        hideProgress()
        val obj = JsonParser().parse(response)
        val modelObj = Gson().fromJson<FetchBillAmountModel>(obj, FetchBillAmountModel::class.java)

        if (modelObj.status == "0") {
            // Concatenating with "" turns the amount into text for the field, and the stored
            // circle unlocks the pay button's checks.
            et_bill_amount.setText("" + modelObj.amount)
            circle = modelObj.circle
        } else {
            showToast(modelObj.message)
        }
    }
}
