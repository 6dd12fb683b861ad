/*
 * Runs a money-transfer screen in stages. A remitter mobile number is checked with the server. The
 * remitter is then verified by OTP, or registered if unknown. Once verified, the remitter's
 * beneficiaries and the bank list are loaded so the user can transfer money or add a beneficiary.
 * Each request built here is a JSON body with a MethodName, passed to execute together with a
 * request code, and onResponseHandler branches on that code to handle the reply. The label on
 * tv_submit records the current stage, and shared fields such as remitterMobile, remitterId,
 * bankId and bID carry values chosen in one step into later requests.
 */
package com.lorletix.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorletix.R
import com.lorletix.adapter.BeneficiaryAdapter
import com.lorletix.dialog.MoneyTransferDilaog
import com.lorletix.pojo.BanksModel
import com.lorletix.pojo.BeneficiaryPojo
import com.lorletix.pojo.RemitterPojo
import com.lorletix.pojo.ServiceTypePojo
import com.lorletix.util.ConnectionDetector
import com.brarenix.util.AppConstant
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_cashout_request.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is itself the listener for its three spinners and the verify link, so
 * onItemSelected and onClick have to branch on the view id.
 */
class CashoutRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Used as the log prefix in onErrorHandler.
     */
    val TAG: String = CashoutRequestActivity::class.java.simpleName
    lateinit var actionAdapter: ArrayAdapter<String>
    /**
     * Backs spinner_bank with bankList, so a spinner position is also an index into bankList.
     */
    lateinit var bankAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var paymentModeAdapter: ArrayAdapter<String>
    lateinit var adapter: BeneficiaryAdapter
    /**
     * Filters bankNameList for the search box. It is nullable but is assigned in initialize before
     * any watcher can use it.
     */
    private var listAdapter: ArrayAdapter<String>? = null
    /**
     * Assigned only in the verified branch of the remitter-check reply, just before
     * initializeFundTransfer reads it.
     */
    private lateinit var remitterDetail: RemitterPojo

    /**
     * Each code tags one kind of request so onResponseHandler can route the reply.
     * CHECK_REMITTER_REQUEST_CODE is shared by the mobile check, remitter OTP validation and
     * remitter save, so all three replies are parsed by the same branch.
     */
    private val CHECK_REMITTER_REQUEST_CODE = 1001
    private val BANK_REQUEST_CODE = 1002
    private val SAVE_BENEFICIARY_REQUEST_CODE = 1014
    private val TOTAL_PAY_AMOUNT_REQUEST_CODE = 1004
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007
    private val DELETE_BENEFICIARY_OTP_REQUEST_CODE = 1005
    private val VERIFY_OTP_FOR_DELETE_BENEFICAIARY = 1006
    private val IFSC_REQUEST_CODE = 1008
    private val ACCOUNT_VERIFY = 1011
    private val GET_ACCOUNT = 1012
    private val VERIFY_OTP_FOR_REMITTER = 1009
    private val SAVE_REMITTER_REQUEST_CODE = 1010
    private val CHARGEABLE_AMOUNT = 1013

    /**
     * Index 0 is "FUND TRANSFER" and index 1 is "ADD BENEFICIARY". onItemSelected reads this list
     * by spinner position, so the order matters.
     */
    var actionList: ArrayList<String> = ArrayList()
    /**
     * bankList starts with a "Select Bank" placeholder at index 0, but bankNameList does not. For
     * example, the first bank from the server sits at bankList[1] and at bankNameList[0].
     */
    var bankList: ArrayList<ServiceTypePojo> = ArrayList()
    var bankNameList: ArrayList<String> = ArrayList()
    var paymentModeList: ArrayList<String> = ArrayList()

    var action = "FUND TRANSFER"
    /**
     * Id of the chosen bank, or "" when none is chosen. It is set by the spinner, the search list
     * or a beneficiary tap, and cleared by reset. save sends it, and transfer refuses to continue
     * without it.
     */
    var bankId = ""
    var mobile: String = ""
    /**
     * Assigned only when a bank is picked from the search list. verifyAccount sends it as
     * BankName.
     */
    var bankName = ""
    /**
     * Copied from the verified remitter and sent with the total-pay and account-verify requests.
     */
    var remitterId = ""
    /**
     * The default matches paymentModeList[0], which is what reset restores.
     */
    var paymentMode = "IMPS"

    /**
     * Both values are read once from preferences in initialize and reused by most requests.
     */
    private var userId: String? = ""
    private var password: String? = ""
    /**
     * Taken from et_mobile whenever a remitter-check reply has Status "0". Later remitter and
     * beneficiary requests send this value, not the current text of et_mobile.
     */
    private var remitterMobile: String = ""
    /**
     * Id of the beneficiary last tapped in the list, and "" until one is tapped. It is sent with
     * totalpayamount and passed on to the transfer dialog.
     */
    private var bID: String = ""

    /**
     * Cleared and rebuilt on each successful remitter check. Row positions stored in view tags
     * index into this list.
     */
    private var beneficiaryList: ArrayList<BeneficiaryPojo> = ArrayList()

    /**
     * initialize fills the adapters and reads the credentials before setListener attaches the
     * handlers that depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_request)
        initialize()
        setListener()
    }

    private fun setListener() {
        spinner_action.onItemSelectedListener = this
        spinner_bank.onItemSelectedListener = this
        spinner_mode.onItemSelectedListener = this
        tv_verify.setOnClickListener(this)

        // The button label acts as the stage marker. It is set in initializeFundTransfer,
        // onItemSelected and the remitter-check reply. A label matching none of the four strings
        // makes the click do nothing.
        tv_submit.setOnClickListener {
            if (tv_submit.text == "Continue") {
                checkNumber()
            } else if (tv_submit.text == "Transfer") {
                transfer()
            } else if (tv_submit.text == "Save") {
                save()
            } else if (tv_submit.text == "Save Remitter") {
                saveRemitter()
            }
        }
        // The two amount watchers mirror each other. A total is requested only when amount and
        // confirm amount are the same, non-empty text, and any mismatch clears the total, so a total
        // quoted for an older amount is never left in place.
        et_confirm_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val amount = et_amount.text.toString().trim()
                if (amount.isNotEmpty() && amount == s.toString()) {
                    getTotalPayAmount(amount)
                } else {
                    et_total_pay_amount.setText("")
                }
            }

        })
        et_amount.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Only the confirm field is trimmed on this side. For example, amount "100 "
                // against confirm "100" counts as a mismatch and clears the total.
                val amount = s.toString()
                val confirm_amount = et_confirm_amount.text.toString().trim()
                if (amount.isNotEmpty() && amount == confirm_amount) {
                    getTotalPayAmount(amount)
                } else {
                    et_total_pay_amount.setText("")
                }
            }

        })
        spinner_action.onItemSelectedListener = this
        spinner_bank.onItemSelectedListener = this
        spinner_mode.onItemSelectedListener = this

    }

    private fun initialize() {
        setupProgressBar(findViewById(R.id.progressbar))
        setHeader("Money Transfer")
        // Hides the refresh icon on this screen.
        iv_refresh_balance.visibility = View.GONE
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)

        actionList.add("FUND TRANSFER")
        actionList.add("ADD BENEFICIARY")

        actionAdapter = ArrayAdapter(this@CashoutRequestActivity, android.R.layout.simple_spinner_dropdown_item, actionList)
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_action.adapter = actionAdapter

        bankAdapter = ArrayAdapter(this@CashoutRequestActivity, android.R.layout.simple_spinner_dropdown_item, bankList)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_bank.adapter = bankAdapter

        paymentModeList.add("IMPS")
        paymentModeList.add("NEFT")
        paymentModeAdapter = ArrayAdapter(this@CashoutRequestActivity, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_mode.adapter = paymentModeAdapter

        // Rows use a custom layout, and each bank name is shown in its product_name text view.
        listAdapter = ArrayAdapter(this@CashoutRequestActivity, R.layout.search_list_item, R.id.product_name, bankNameList)
        listView.adapter = listAdapter

        // The click matches banks by name because the filtered list has no placeholder and its
        // positions do not line up with bankList. The break keeps the first match. Spinner,
        // bankName and bankId are updated, and the bank's IFSC is requested.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val bankNameSelected = parent.getItemAtPosition(position) as String
            et_search_bank.setText(bankNameSelected)
            for (position in 0 until bankList.size) {
                if (bankList[position].serviceTypeName == bankNameSelected) {
                    spinner_bank.setSelection(position)
                    bankName = bankList[position].serviceTypeName
                    bankId = bankList[position].serviceTypeID
                    getIFSCCode(bankList[position].serviceTypeID)
                    break
                }
            }
            listView.visibility = View.GONE
        }

        // Every text change shows the suggestion list and starts filtering, which ArrayAdapter
        // does asynchronously. Setting the text from code also fires this watcher, which is why
        // each such call is followed by hiding listView.
        et_search_bank.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                listView.visibility = View.VISIBLE
                listAdapter!!.filter.filter(text)
                adapter.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * tv_send_otp and tv_item_layout are beneficiary-row views. Each carries its row position
     * under the R.string.transfer_position tag key, and that position indexes beneficiaryList.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tv_send_otp -> {
                val position = view.getTag(R.string.transfer_position) as Int
                getOtpForDeleteBeneficiary(beneficiaryList.get(position).account)
            }
            R.id.tv_verify -> {
                getChargeableAmount()
            }
            // Tapping a row fills the form through AsyncTaskRunner.onPostExecute, and the
            // beneficiary list is then hidden.
            R.id.tv_item_layout -> {
                val pos = view.getTag(R.string.transfer_position) as Int
                val asyncRunner = AsyncTaskRunner()
                asyncRunner.execute(pos.toString())
                tv_action.requestFocus()
                rv_beneficiary.visibility = View.GONE
            }
        }
    }

    /**
     * First step of account verification. It asks the server for the fee, the reply opens a
     * confirmation dialog, and only "Yes" there sends verifyAccount. UserID comes from the MOBILE
     * preference here, unlike most other requests.
     */
    private fun getChargeableAmount() {
        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "verifyaccountcharge")
            jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, CHARGEABLE_AMOUNT)
    }

    /**
     * Checks run in this order: connectivity, empty number, then length. Only a lower bound is
     * enforced, so "98765" is rejected while eleven digits pass. It is also called again after
     * saving or deleting a beneficiary, and relies on et_mobile still holding the number even
     * though its field is hidden.
     */
    private fun checkNumber() {
        val isConnected = ConnectionDetector.isConnected(this@CashoutRequestActivity)
        mobile = et_mobile.text.toString().trim()
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            return
        }
        if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "dmrremmitermobileverify")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RemitterMobile", mobile)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, CHECK_REMITTER_REQUEST_CODE)
    }

    /**
     * Switches from number entry to the transfer form. Each call builds a new adapter over the
     * same beneficiaryList and fetches the bank list again.
     */
    private fun initializeFundTransfer() {
        tv_submit.text = "Transfer"
        til_mobile.visibility = View.GONE
        cv_remitter_detail.visibility = View.VISIBLE
        ll_common.visibility = View.VISIBLE
        ll_fund_transfer.visibility = View.VISIBLE
        rv_beneficiary.visibility = View.VISIBLE
        tv_remitter_name.text = "Hi, " + remitterDetail.name
        tv_remitter_mobile.text = remitterDetail.mobile
        tv_limit.text = remitterDetail.total
        tv_remaining.text = remitterDetail.remaining
        adapter = BeneficiaryAdapter(beneficiaryList)

        val mLayoutManager = LinearLayoutManager(this@CashoutRequestActivity)
        rv_beneficiary.layoutManager = mLayoutManager
        rv_beneficiary.itemAnimator = DefaultItemAnimator()
        rv_beneficiary.adapter = adapter

        getBank()
    }

    /**
     * The bank list request carries only the method name and no credentials.
     */
    private fun getBank() {
        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "gettbankdetails")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, BANK_REQUEST_CODE)
    }

    /**
     * Called from both amount watchers, so every edit that leaves the two amounts equal sends a
     * new request. The reply is written into et_total_pay_amount. bID is still "" if no
     * beneficiary was tapped.
     */
    private fun getTotalPayAmount(amount: String) {
        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "totalpayamount")
            jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
            jsonObject.put("Password", password)
            jsonObject.put("Amount", amount)
            jsonObject.put("beneficiary_id", bID)
            jsonObject.put("remitter_id", remitterId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, TOTAL_PAY_AMOUNT_REQUEST_CODE)
    }

    /**
     * Requests an OTP for deleting the beneficiary with this account number. The reply echoes
     * BAccount, which the OTP dialog later sends back.
     */
    private fun getOtpForDeleteBeneficiary(accountNo: String) {
        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "deletedmrotp")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RMobile", remitterMobile)
            jsonObject.put("BAccountNo", accountNo)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, DELETE_BENEFICIARY_OTP_REQUEST_CODE)
    }

    /**
     * Inside this method the local bankId shadows the field. It holds the search-box text and only
     * guards against an empty bank, while the request sends this.bankId chosen from the spinner or
     * list. Checks run as account, bank, IFSC, name, then mobile.
     */
    private fun save() {
        val isConnected = ConnectionDetector.isConnected(this@CashoutRequestActivity)
        val mobile: String = et_beneficiary_number.text.toString()
        val accountNo: Editable? = et_account_number.text
        val ifsc: Editable? = et_ifsc.text
        val beneficiaryName: Editable? = et_beneficeiary_name.text
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
            return
        }
        val bankId: CharSequence = et_search_bank.text.toString()
        if (TextUtils.isEmpty(bankId.trim())) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(beneficiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            return
        }
        if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "addbenificisary")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RMoboile", remitterMobile)
            jsonObject.put("BBank", this.bankId)
            jsonObject.put("BMobile", mobile)
            // The Editable values are stored as they are, and JSONObject serialises them by their
            // text.
            jsonObject.put("BAccountNO", accountNo)
            jsonObject.put("BIFSC", ifsc)
            jsonObject.put("BName", beneficiaryName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, SAVE_BENEFICIARY_REQUEST_CODE)
    }

    /**
     * The bank check uses the bankId field, not the search text. A bank name that was typed but
     * never picked from the list or spinner therefore fails here.
     */
    private fun transfer() {
        val isConnected = ConnectionDetector.isConnected(this@CashoutRequestActivity)
        val accountNo: String = et_account_number.text.toString().trim()
        val ifsc: String = et_ifsc.text.toString().trim()
        val beneficiaryName: String = et_beneficeiary_name.text.toString().trim()
        val beneficiaryNumber: String = et_beneficiary_number.text.toString().trim()
        val amount: String = et_amount.text.toString().trim()
        val confirmAmount: String = et_confirm_amount.text.toString().trim()
        val totalPayAmount: String = et_total_pay_amount.text.toString().trim()
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(beneficiaryName)) {
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(beneficiaryNumber)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            return
        }
        if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            return
        }
        if (TextUtils.isEmpty(confirmAmount)) {
            showValidationMessage(AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR)
            return
        }
        // Amounts are compared as numbers. For example, "0100" and "100" pass here, but the watchers
        // treated them as different text and cleared the total, so the next check stops the transfer.
        if (amount.toDouble() != confirmAmount.toDouble()) {
            showValidationMessage(AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR)
            return
        }
        if (totalPayAmount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR)
            return
        }
        // The dialog receives both amounts, the quoted total and bID. What happens after that is
        // up to MoneyTransferDilaog.
        val dialog: MoneyTransferDilaog = MoneyTransferDilaog.newInstance(remitterMobile, beneficiaryNumber, bankId, paymentMode, accountNo, ifsc, beneficiaryName, amount, confirmAmount, totalPayAmount, bID)
        dialog.show(supportFragmentManager, "MoneyTransfer")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent!!.id) {
            // Changing the action switches the label and the fund-transfer section. reset then
            // clears the form, so beneficiary details do not carry over between actions.
            R.id.spinner_action -> {
                action = actionList[position]
                if (action == "FUND TRANSFER") {
                    tv_submit.text = "Transfer"
                    ll_fund_transfer.visibility = View.VISIBLE
                } else {
                    tv_submit.text = "Save"
                    ll_fund_transfer.visibility = View.GONE
                }
                reset()
            }
            R.id.spinner_bank -> {
                // Position 0 is the "Select Bank" placeholder. Choosing it clears bankId and the
                // IFSC instead of requesting an IFSC for id "0".
                if (position != 0) {
                    bankId = bankList[position].serviceTypeID
                    getIFSCCode(bankList[position].serviceTypeID)
                } else {
                    bankId = ""
                    et_ifsc.setText("")
                }
            }
            R.id.spinner_mode -> {
                paymentMode = paymentModeList[position]
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Setting spinner position 0 can fire onItemSelected, which clears bankId and the IFSC again.
     * bankId and paymentMode are also set directly here so the fields are correct at once.
     */
    private fun reset() {
        et_account_number.setText("")
        spinner_bank.setSelection(0)
        et_ifsc.setText("")
        et_beneficeiary_name.setText("")
        et_beneficiary_number.setText("")
        spinner_mode.setSelection(0)
        et_amount.setText("")
        et_confirm_amount.setText("")
        et_total_pay_amount.setText("")
        bankId = ""
        paymentMode = "IMPS"
    }

    /**
     * The remitter-check reply uses the key "Status", while the other replies use "status". Keys
     * are case-sensitive. A missing key makes getString throw JSONException, which ends handling
     * and leaves this method as declared.
     */
    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == CHECK_REMITTER_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("Status") == "0") {
                beneficiaryList.clear()
                // remitterMobile is captured before statuscode is examined, so the OTP and
                // save-remitter requests that follow carry the number.
                remitterMobile = et_mobile.text.toString().trim()
                if (jsonObject.getString("statuscode") == "TXN") {
                    val dataJsonObject = jsonObject.getJSONObject("data")
                    val remitterJsonObject = dataJsonObject.getJSONObject("remitter")
                    val isVerified = remitterJsonObject.getInt("is_verified")
                    // When is_verified is not 1, the mobile field stays visible, the label becomes
                    // "Continue" and the OTP dialog opens. Its reply comes back to this same
                    // branch.
                    if (isVerified == 1) {
                        // Only the first remitter_limit entry is read. Its limit object supplies
                        // the total and remaining values shown on the card.
                        val remitterLimitJsonObject = dataJsonObject.getJSONArray("remitter_limit").getJSONObject(0)
                        val limitJsonObject = remitterLimitJsonObject.getJSONObject("limit")
                        val remitterId = remitterJsonObject.getString("id")
                        val name = remitterJsonObject.getString("name")
                        val mobile = remitterJsonObject.getString("mobile")
                        val address = remitterJsonObject.getString("address")
                        val pincode = remitterJsonObject.getString("pincode")
                        val city = remitterJsonObject.getString("city")
                        val state = remitterJsonObject.getString("state")
                        val kycStatus = remitterJsonObject.getString("kycstatus")
                        val consumedLimit = remitterJsonObject.getString("consumedlimit")
                        val remainingLimit = remitterJsonObject.getString("remaininglimit")
                        val kycDocs = remitterJsonObject.getString("kycdocs")
                        val verified = remitterJsonObject.getString("is_verified")
                        val remitterLimit = remitterJsonObject.getString("perm_txn_limit")
                        val total = limitJsonObject.getString("total")
                        val consumed = limitJsonObject.getString("consumed")
                        val remaining = limitJsonObject.getString("remaining")
                        // RemitterPojo takes these values by position, so the order must match its
                        // constructor.
                        val remitterPojo = RemitterPojo(remitterId, name, mobile, address, pincode, city, state, kycStatus, consumedLimit, remainingLimit, kycDocs, verified, remitterLimit, total, consumed, remaining)
                        remitterDetail = remitterPojo
                        this@CashoutRequestActivity.remitterId = remitterDetail.id
                        // Every beneficiary key is read with getString, so an entry missing any of
                        // them aborts the whole reply.
                        val beneficiaryJSONArray = dataJsonObject.getJSONArray("beneficiary")
                        for (i in 0 until beneficiaryJSONArray.length()) {
                            val beneficiaryJsonObject = beneficiaryJSONArray.getJSONObject(i)
                            val beneficiaryId = beneficiaryJsonObject.getString("id")
                            val beneficiaryName = beneficiaryJsonObject.getString("name")
                            val beneficiaryMobile = beneficiaryJsonObject.getString("mobile")
                            val beneficiaryAccount = beneficiaryJsonObject.getString("account")
                            val beneficiaryBank = beneficiaryJsonObject.getString("bank")
                            val beneficiaryStatus = beneficiaryJsonObject.getString("status")
                            val beneficiaryLastSuccessDate = beneficiaryJsonObject.getString("last_success_date")
                            val beneficiaryLastSuccessName = beneficiaryJsonObject.getString("last_success_name")
                            val beneficiaryLastSuccessImps = beneficiaryJsonObject.getString("last_success_imps")
                            val beneficiaryIfsc = beneficiaryJsonObject.getString("ifsc")
                            val beneficiaryImps = beneficiaryJsonObject.getString("imps")
                            val beneficiaryPojo = BeneficiaryPojo(beneficiaryId, beneficiaryName, beneficiaryMobile, beneficiaryAccount, beneficiaryBank, beneficiaryStatus, beneficiaryLastSuccessDate, beneficiaryLastSuccessName, beneficiaryLastSuccessImps, beneficiaryIfsc, beneficiaryImps)
                            beneficiaryList.add(beneficiaryPojo)
                        }
                        initializeFundTransfer()
                    } else {
                        til_mobile.visibility = View.VISIBLE
                        til_first_name.visibility = View.GONE
                        til_last_name.visibility = View.GONE
                        tv_submit.text = "Continue"
                        displayRemitterVerifyOTPDialog(remitterJsonObject.getString("id"))
                    }
                } else if (jsonObject.getString("statuscode") == "RNF") {
                    til_mobile.visibility = View.GONE
                    til_first_name.visibility = View.VISIBLE
                    til_last_name.visibility = View.VISIBLE
                    tv_submit.text = "Save Remitter"
                }
            }
            // This check runs after the Status "0" handling. Status "2" opens
            // CashoutRegistrationActivity. Any other value, including "0", shows the reply's
            // message as a toast.
            if (jsonObject.getString("Status") == "2") {
                startActivity(Intent(applicationContext, CashoutRegistrationActivity::class.java))
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == BANK_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // The reply is parsed twice: Gson supplies status and message, and JSONObject supplies
            // the data array.
            val banksModel = Gson().fromJson(response, BanksModel::class.java)
            if (banksModel.status == "0") {
                // The placeholder is re-added after each clear so that spinner position 0 always
                // means no bank.
                val serviceTypePojo = ServiceTypePojo("0", "Select Bank")
                bankList.clear()
                bankNameList.clear()
                bankList.add(serviceTypePojo)
                val dataJsonArray = jsonObject.getJSONArray("data")
                for (i in 0 until dataJsonArray.length()) {
                    val bankJsonObject = dataJsonArray.getJSONObject(i)
                    // optString returns "" for a missing key, so an incomplete bank entry still
                    // gets a row instead of failing.
                    val bankPojo = ServiceTypePojo(bankJsonObject.optString("id"), bankJsonObject.optString("bank_name"))
                    bankList.add(bankPojo)
                    bankNameList.add(bankJsonObject.optString("bank_name"))
                }
                bankAdapter.notifyDataSetChanged()
                listAdapter?.notifyDataSetChanged()
            } else {
                showToast(banksModel.message)
            }
        } else if (requestCode == SAVE_BENEFICIARY_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // On success, checkNumber reloads the beneficiaries. Selecting position 0 switches
            // back to FUND TRANSFER, and onItemSelected then resets the form.
            if (jsonObject.getString("status") == "0") {
                checkNumber()
                spinner_action.setSelection(0)
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // Both outcomes show the same dialog, whose button closes the activity.
            if (jsonObject.getString("status") == "0") {
                val message = jsonObject.getString("message")
                displayTransactionSuccessfullDialog(message)
            } else {
                val message = jsonObject.getString("message")
                displayTransactionSuccessfullDialog(message)
            }
        } else if (requestCode == TOTAL_PAY_AMOUNT_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // On success the quoted total arrives in the "message" key.
            if (jsonObject.getString("status") == "0") {
                et_total_pay_amount.setText(jsonObject.getString("message"))
            } else {
                et_total_pay_amount.setText("")
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == DELETE_BENEFICIARY_OTP_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status") == "0") {
                val msg = jsonObject.getString("message")
                showToast(msg)
                // The account number returned by the server is kept for the OTP verification
                // request.
                val bAccount = jsonObject.getString("BAccount")
                displayOTPDialog(bAccount)
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == VERIFY_OTP_FOR_DELETE_BENEFICAIARY) {
            val jsonObject = JSONObject(response)
            // On success the dialog's button reloads the remitter through checkNumber, which
            // refreshes the beneficiary list.
            if (jsonObject.getString("status") == "0") {
                val msg = jsonObject.getString("message")
                showToast(msg)
                displayCommonDialog("Beneficiary Deleted Successfully.")
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == IFSC_REQUEST_CODE) {
            val jsonObject = JSONObject(response)
            // Only a successful reply is handled. A failure leaves the IFSC field unchanged and
            // shows no message.
            if (jsonObject.getString("status") == "0") {
                et_ifsc.setText(jsonObject.getString("IfscCode"))
            }
        } else if (requestCode == GET_ACCOUNT) {
            // Fills the IFSC and the bank name. Setting et_search_bank fires the search watcher,
            // which shows the suggestion list.
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status") == "0") {
                et_ifsc.setText(jsonObject.getString("IfscCode"))
                val dataJSONObject = jsonObject.getJSONObject("Data")
                et_search_bank.setText(dataJSONObject.getString("Bank_Name"))
            }
        } else if (requestCode == ACCOUNT_VERIFY) {
            val jsonObject = JSONObject(response)
            // The name from the server replaces any typed beneficiary name. The label changes to
            // "Verified", but the click handler stays attached.
            if (jsonObject.getString("status") == "0") {
                et_beneficeiary_name.setText(jsonObject.getString("Name"))
                tv_verify.text = "Verified"
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == CHARGEABLE_AMOUNT) {
            val jsonObject = JSONObject(response)
            if (jsonObject.getString("status") == "0") {
                // The dialog shows the fee from ChargedAmount. "Yes" reads the IFSC, account and
                // bank fields when it is tapped, not when the reply arrived.
                val builder = AlertDialog.Builder(this@CashoutRequestActivity)
                builder.setMessage(jsonObject.getString("ChargedAmount") + " Rs. will be charged for verifying the account")
                builder.setTitle("Are You Sure Want to Verify The Account")
                builder.setPositiveButton("Yes") { dialogInterface, i ->
                    val ifsc: String = et_ifsc.text.toString().trim()
                    val accountNo: String = et_account_number.text.toString().trim()
                    // The bank name text is passed as verifyAccount's third argument.
                    val bannkName: String = et_search_bank.text.toString().trim()
                    verifyAccount(ifsc, accountNo, bannkName)
                }
                builder.setNegativeButton("No", null)
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                val msg = jsonObject.getString("message")
                showToast(msg)
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // The balance reply is a JSON array. Each successful entry overwrites tv_balance, so
            // the last one is shown, and each failed entry shows its message.
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val msg = jsonObject.getString("message")
                    showToast(msg)
                }
            }
        }
    }


    /**
     * Errors are only logged here. No message is shown to the user.
     */
    override fun onErrorHandler(err: Throwable) {
        Log.e(TAG + " Error ", err.message.toString())
    }

    /**
     * The dialog cannot be cancelled by back or outside touch. Its only button dismisses it and
     * finishes the activity.
     */
    fun displayTransactionSuccessfullDialog(msg: String) {
        val dialog: Dialog = Dialog(this@CashoutRequestActivity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tv_text_exit = dialog.findViewById<TextView>(R.id.text_exit)
        tv_text_exit.text = msg

        val btn_yes_exit_LL = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL)

        btn_yes_exit_LL.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Uses the same layout as the transaction dialog, but its button reloads the remitter through
     * checkNumber instead of finishing.
     */
    fun displayCommonDialog(msg: String) {
        val dialog: Dialog = Dialog(this@CashoutRequestActivity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tv_text_exit = dialog.findViewById<TextView>(R.id.text_exit)
        tv_text_exit.text = msg

        val btn_yes_exit_LL = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL)

        btn_yes_exit_LL.setOnClickListener {
            checkNumber()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The dialog is dismissed after any tap, even when the OTP is empty. Retrying then needs a new
     * OTP request from the row's send button.
     */
    fun displayOTPDialog(bAccount: String) {
        val dialog: Dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)

        val et_otp = dialog.findViewById<TextInputEditText>(R.id.et_otp)
        val tv_submit = dialog.findViewById<TextView>(R.id.tv_submit)

        tv_submit.setOnClickListener {
            val otp = et_otp.text.toString().trim()
            if (otp.equals("")) {
                showToast(getString(R.string.valid_otp_error_message))
            } else {
                sendOtp(otp, bAccount)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Sends the OTP with the account number returned earlier. The reply is handled under
     * VERIFY_OTP_FOR_DELETE_BENEFICAIARY.
     */
    private fun sendOtp(otp: String, bAccount: String) {
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "verifyotpfordeletebeneficiary")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RMobile", remitterMobile)
            jsonObject.put("OTP", otp)
            jsonObject.put("BAccountNo", bAccount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, VERIFY_OTP_FOR_DELETE_BENEFICAIARY)
    }

    /**
     * Like the delete dialog, it closes on any tap. Because the label is "Continue", pressing the
     * button runs checkNumber again, and an unverified remitter reopens this dialog.
     */
    fun displayRemitterVerifyOTPDialog(remitterId: String) {
        val dialog: Dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)

        val et_otp = dialog.findViewById<TextInputEditText>(R.id.et_otp)
        val tv_submit = dialog.findViewById<TextView>(R.id.tv_submit)

        tv_submit.setOnClickListener {
            val otp = et_otp.text.toString().trim()
            if (otp.equals("")) {
                showToast(getString(R.string.valid_otp_error_message))
            } else {
                sendRemitterVerifyOtp(otp, remitterId)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Uses CHECK_REMITTER_REQUEST_CODE, so its reply is parsed by the remitter-check branch.
     */
    private fun sendRemitterVerifyOtp(otp: String, remitterId: String) {
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "remittervalidate")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RemitterMobile", remitterMobile)
            jsonObject.put("RemitterID", remitterId)
            jsonObject.put("Otp", otp)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, CHECK_REMITTER_REQUEST_CODE)
    }

    /**
     * The names are not trimmed, so a name of only spaces passes the empty check. The reply is
     * handled as a remitter check.
     */
    private fun saveRemitter() {
        val firstName = et_first_name.text.toString()
        val lastName = et_last_name.text.toString()

        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(firstName)) {
            showValidationMessage(AppConstant.EMPTY_FIRST_NAME_ERROR)
            return
        }
        if (TextUtils.isEmpty(lastName)) {
            showValidationMessage(AppConstant.EMPTY_SURNAME_ERROR)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "remittersave")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RemitterMobile", remitterMobile)
            jsonObject.put("FirstName", firstName)
            jsonObject.put("LastName", lastName)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, CHECK_REMITTER_REQUEST_CODE)
    }

    /**
     * Runs without a connectivity check. Only a successful reply fills et_ifsc.
     */
    private fun getIFSCCode(bankId: String) {
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "getifsccode")
            jsonObject.put("BankID", bankId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, IFSC_REQUEST_CODE)
    }

    /**
     * The third parameter named bankId holds the bank name text from the caller and is only
     * checked for emptiness. The request instead sends the bankName field and reads the
     * beneficiary number directly from its field.
     */
    private fun verifyAccount(ifsc: String, accountNo: String, bankId: String) {
        if (!ConnectionDetector.isConnected(this@CashoutRequestActivity)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        if (TextUtils.isEmpty(accountNo)) {
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(bankId)) {
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(ifsc)) {
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "verifyaccountbyifsc")
            jsonObject.put("UserID", getFromPrefs(AppConstant.USER_ID))
            jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
            jsonObject.put("IPAddress", getFromPrefs(AppConstant.IPADDRESS))
            jsonObject.put("AccountNo", accountNo)
            jsonObject.put("BeneMobileNo", et_beneficiary_number.text.toString().trim())
            jsonObject.put("IFSCCode", ifsc)
            jsonObject.put("BankName", bankName)
            jsonObject.put("RemitterID", remitterId)
            jsonObject.put("RemitterMobile", remitterMobile)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = jsonObject.toString()
        execute(data, ACCOUNT_VERIFY)
    }

    override fun onResume() {
        // The balance is refreshed every time the screen returns to the foreground, before
        // super.onResume.
        refreshBalance()
        super.onResume()
    }

    /**
     * doInBackground only parses the position and returns it, and the posted Runnable is empty.
     * The form is filled in onPostExecute, which runs on the main thread.
     */
    inner class AsyncTaskRunner : AsyncTask<String, String, String>() {
        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: String): String {
            val position = Integer.parseInt(params[0])
            runOnUiThread(Runnable {

            })
            return position.toString()
        }

        override fun onProgressUpdate(vararg text: String) {

        }

        // Fills the transfer form with the selected beneficiary
        override fun onPostExecute(position: String) {
            val pos = position.toInt()
            bID = beneficiaryList[pos].id
            et_account_number.setText(beneficiaryList[pos].account)
            // The loop has no break, so when two banks share a name the last match is selected.
            // Changing the spinner selection can also fire onItemSelected, which requests that
            // bank's IFSC.
            for (i in 0 until bankList.size) {
                if (bankList[i].serviceTypeName == (beneficiaryList[pos].bank)) {
                    spinner_bank.setSelection(i)
                    bankId = bankList[i].serviceTypeID
                }
            }
            // The IFSC comes from the beneficiary record.
            et_ifsc.setText(beneficiaryList[pos].ifsc)
            et_beneficeiary_name.setText(beneficiaryList[pos].name)
            et_beneficiary_number.setText(beneficiaryList[pos].mobile)
            // Setting this text fires the search watcher and shows the list, so listView is hidden
            // on the next line.
            et_search_bank.setText(beneficiaryList[pos].bank)
            listView.visibility = View.GONE
        }
    }
}
