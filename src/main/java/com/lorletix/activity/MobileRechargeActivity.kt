/*
 * Serves one operator's recharge form, set up from the OPERATOR_ID, SERVICE_TYPE_CODE,
 * OPERATOR_NAME and OPERATOR_IMAGE extras. A single onClick handles the links, the Recharge button
 * and the offer cards, reading the typed number first. Service type "5" shows the DTH info link
 * and opens plans without a circle; other types need a circle from the spinner, whose positions
 * match AppConstant.circleList. Offers go through execute and come back to onResponseHandler as an
 * OffersModel. A valid recharge is handed to MobileRechargeDilaog rather than sent from here.
 */
package com.lorletix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.google.gson.Gson
import com.lorletix.R
import com.lorletix.adapter.OffersAdapter
import com.lorletix.dialog.MobileRechargeDilaog
import com.lorletix.pojo.OffersModel
import com.lorletix.pojo.OffersRecordList
import com.lorletix.util.ConnectionDetector
import java.util.UUID
import kotlinx.android.synthetic.main.activity_mobile_recharge.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Recharge form of one operator: number, amount and circle, with plans, offers and, for DTH, the
 * subscriber's info. Recharge opens the confirm dialog. It is the offer rows' click listener: a tapped
 * offer's amount goes into the amount field.
 */
class MobileRechargeActivity : BaseActivity(), View.OnClickListener {
    private var operatorId = ""
    private var serviceType = ""
    private var operatorName = ""
    private val OFFERS_REQUEST_CODE = 1030
    private val offersList = ArrayList<OffersRecordList>()
    private lateinit var offersAdapter: OffersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_recharge)
        setupProgressBar(progressbar)
        // These extras use literal keys, not the AppConstant ones, and a missing one throws at !!
        // before the screen is built.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceType = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        setHeader(operatorName)
        tv_operator_name.text = operatorName
        iv_operator_logo.loadImage(AppConstant.image_url + intent.getStringExtra("OPERATOR_IMAGE"))
        // The spinner shows AppConstant.circleList directly, so a spinner position is also an
        // index into that list, which browsePlans and recharge rely on.
        spinner_circle.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        // Service type "5" is the DTH tile in AppConstant.serviceName.
        if (serviceType == "5") {
            tv_dth_info.visibility = View.VISIBLE
        }
        offersAdapter = OffersAdapter(offersList)
        rv_offers.layoutManager = LinearLayoutManager(this)
        rv_offers.adapter = offersAdapter
        for (view in arrayOf(tv_browse_plans, tv_offers, tv_dth_info, btn_recharge)) {
            view.setOnClickListener(this)
        }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }

    override fun onClick(v: View?) {
        val number = et_mobile.text.toString().trim()
        when (v!!.id) {
            // An offer card holds its amount as a tag under R.string.offer_amount; the cast fails
            // if that tag is not a String.
            R.id.card_offer -> et_amount.setText(v.getTag(R.string.offer_amount) as String)
            R.id.tv_browse_plans -> browsePlans()
            R.id.tv_offers -> getOffers(number)
            // The DTH info link only needs a non-empty number, which is sent as the subscriber id
            // along with the operator.
            R.id.tv_dth_info -> {
                if (number.isEmpty()) {
                    showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
                } else {
                    startActivity(Intent(this, BrowsePlanActivity::class.java)
                        .putExtra(AppConstant.OPERATORID, operatorId)
                        .putExtra(AppConstant.SUBSCRIBER_ID, number))
                }
            }
            R.id.btn_recharge -> recharge(number)
        }
    }

    /**
     * DTH plans need no circle; the others are the plans of the chosen circle.
     */
    private fun browsePlans() {
        val intent = Intent(this, PlansActivity::class.java).putExtra(AppConstant.OPERATORID, operatorId)
        if (serviceType == "5") {
            startActivity(intent.putExtra(AppConstant.REDIRECTFROM, "DTH"))
        } else if (spinner_circle.selectedItemPosition < 1) {
            showValidationMessage(AppConstant.CIRCLE_ERROR)
        } else {
            // E.g. spinner position 3 sends circleList[3].circleID as the circle.
            startActivity(intent.putExtra(AppConstant.CIRCLEID, AppConstant.circleList[spinner_circle.selectedItemPosition].circleID))
        }
    }

    private fun getOffers(number: String) {
        // Offers need only a non-empty number, with no length check.
        if (number.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "roffer")
                jsonObject.put("UserID", getFromPrefs(AppConstant.MOBILE))
                jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
                jsonObject.put("mobile", number)
                jsonObject.put("operator", operatorId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(jsonObject.toString(), OFFERS_REQUEST_CODE)
        }
    }

    /**
     * Checks run in order and only the first failing one shows a message.
     */
    private fun recharge(number: String) {
        val amount = et_amount.text.toString().trim()
        if (number.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        } else if ((serviceType == "1" || serviceType == "2") && number.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else if (amount.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        } else if (amount == "0") {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (spinner_circle.selectedItemPosition < 1) {
            showValidationMessage(AppConstant.CIRCLE_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // Looked up by the same position that passed the circle check.
            val circleId = AppConstant.circleList[spinner_circle.selectedItemPosition].circleID
            // Arguments are positional: number, amount, operator, the saved IPADDRESS value, the
            // saved IMEIid value, an empty string, the saved mobile, a random UUID, the operator
            // name and the circle id. A fresh UUID is made on each tap.
            MobileRechargeDilaog.newInstance(number, amount, operatorId, getFromPrefs(AppConstant.IPADDRESS),
                getFromPrefs(AppConstant.IMEIid), "", getFromPrefs(AppConstant.MOBILE), UUID.randomUUID().toString(),
                operatorName, circleId).show(supportFragmentManager, "MobileRecharge")
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == OFFERS_REQUEST_CODE) {
            // Gson reads the whole reply. On a status other than "0", only the message shows and
            // the current offers stay as they were.
            val offersModel = Gson().fromJson(response, OffersModel::class.java)
            if (offersModel.status == "0") {
                // offersList, the list given to the adapter, is cleared first so new offers
                // replace the old ones rather than follow them.
                offersList.clear()
                offersAdapter.addOffersToList(offersModel.data.records)
                rv_offers.visibility = View.VISIBLE
            } else {
                showToast(offersModel.message)
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    /**
     * Left empty; execute hides the progress bar first, so a failed offers request changes nothing
     * on screen.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
